package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int cardBackgroundColor;

    public static final int cardCornerRadius;

    public static final int cardElevation;

    public static final int cardMaxElevation;

    public static final int cardPreventCornerOverlap;

    public static final int cardUseCompatPadding;

    public static final int cardViewStyle;

    public static final int contentPadding;

    public static final int contentPaddingBottom;

    public static final int contentPaddingLeft;

    public static final int contentPaddingRight;

    public static final int contentPaddingTop;

    private attr() {}

    static {
      cardBackgroundColor = 2130968709;
      cardCornerRadius = 2130968710;
      cardElevation = 2130968711;
      cardMaxElevation = 2130968713;
      cardPreventCornerOverlap = 2130968714;
      cardUseCompatPadding = 2130968715;
      cardViewStyle = 2130968716;
      contentPadding = 2130968831;
      contentPaddingBottom = 2130968832;
      contentPaddingLeft = 2130968834;
      contentPaddingRight = 2130968835;
      contentPaddingTop = 2130968837;
    }
  }

  public static final class color {
    public static final int cardview_dark_background;

    public static final int cardview_light_background;

    public static final int cardview_shadow_end_color;

    public static final int cardview_shadow_start_color;

    private color() {}

    static {
      cardview_dark_background = 2131099709;
      cardview_light_background = 2131099710;
      cardview_shadow_end_color = 2131099711;
      cardview_shadow_start_color = 2131099712;
    }
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow;

    public static final int cardview_default_elevation = 2131165315;

    public static final int cardview_default_radius = 2131165316;

    private dimen() {}

    static {
      cardview_compat_inset_shadow = 2131165314;
    }
  }

  public static final class style {
    public static final int Base_CardView = 2131820561;

    public static final int CardView = 2131820817;

    public static final int CardView_Dark = 2131820818;

    public static final int CardView_Light = 2131820819;

    private style() {}
  }

  public static final class styleable {
    public static final int[] CardView;

    public static final int CardView_android_minHeight = 1;

    public static final int CardView_android_minWidth = 0;

    public static final int CardView_cardBackgroundColor = 2;

    public static final int CardView_cardCornerRadius = 3;

    public static final int CardView_cardElevation = 4;

    public static final int CardView_cardMaxElevation = 5;

    public static final int CardView_cardPreventCornerOverlap = 6;

    public static final int CardView_cardUseCompatPadding = 7;

    public static final int CardView_contentPadding = 8;

    public static final int CardView_contentPaddingBottom = 9;

    public static final int CardView_contentPaddingLeft = 10;

    public static final int CardView_contentPaddingRight = 11;

    public static final int CardView_contentPaddingTop = 12;

    private styleable() {}

    static {
      CardView = new int[] {16843071, 16843072, 2130968709, 2130968710, 2130968711, 2130968713, 2130968714, 2130968715, 2130968831, 2130968832, 2130968834, 2130968835, 2130968837};
    }
  }
}
