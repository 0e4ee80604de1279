/*
 * Holds the request codes that the dialogs in this package pass to setTargetFragment. The receiver
 * gets one back as the request code of onActivityResult and compares it with these to tell which
 * dialog answered. All values are distinct.
 */
package co.fenvadex.id250t_reader.dialog;

import androidx.fragment.app.DialogFragment;

public class BaseDialog extends DialogFragment {
    public static final int SELECT_DEVICE = 256;
    public static final int UTIL_SAVE_CHECK = 257;
    public static final int LOGGER_DEL_CHECK = 258;
    public static final int SELECT_TIME_TANI = 259;
    public static final int DEL_CSV_CHART = 260;
    public static final int DEL_CSV_LIST = 261;
    public static final int FROM_MAIL_DATA = 262;
    public static final int SEND_MAIL_HIST = 263;
    public static final int TO_MAIL_DATA = 264;
    public static final int KEISOKU_START_WAIT250 = 265;
    public static final int LOG_MAIL_SAVE_CHECK = 272;
    public static final int MAILINGLIST_DEL_CHECK = 273;
    public static final int DEVICE_LOG_DEL_CHECK = 274;
    public static final int APP_VERSION_CHECK = 275;
}
