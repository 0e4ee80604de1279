/*
 * Static, stateless helpers used across the app. They check whether text is numeric, turn Calendar
 * values into fixed-layout date strings, read several timestamp layouts back into a Calendar,
 * return fields of the current time, and render UTF-8 bytes as text. Date methods either read the
 * Calendar they are given or take a fresh Calendar.getInstance() in the default time zone. Each
 * formatting method builds its own Formatter and closes it once the string is made. Calendar
 * months are zero-based, so the formatters add one.
 */
package co.fenvadex.id250t_reader;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.Objects;

//***************************************************************
//  一般共通機能
//***************************************************************

public class GenericFunction {
    //********************************************************************************************
    //                              Common
    //********************************************************************************************
    public static boolean isNumChk(String strNum) {
        // Double.parseDouble also accepts forms such as "1e3", "NaN", "Infinity" and surrounding
        // blanks, so these count as numbers. A null argument throws NullPointerException, which
        // this catch does not handle.
        try {
            Double.parseDouble(strNum);

            // parseDouble accepts a trailing dot, so "12." would pass without this check.
            if (strNum.endsWith(".") || strNum.endsWith("-"))
                return false;

        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    //********************************************************************************************
    //                               日付文字
    //********************************************************************************************
    public static String cvtCalToStrDate(Calendar cal) {
        final int mYear = cal.get(Calendar.YEAR);
        // MONTH is zero-based, so the format adds one: MONTH 0 prints "01" and MONTH 11 prints
        // "12".
        final int mMonth = cal.get(Calendar.MONTH) ;
        final int mDay = cal.get(Calendar.DAY_OF_MONTH);
        final int mHH = cal.get(Calendar.HOUR_OF_DAY);
        final int mMM = cal.get(Calendar.MINUTE);

        String mDate;
        Formatter formatter;
        formatter = new Formatter();
        // The result stops at minutes, so seconds are dropped. For example, hour 9 and minute 5
        // print "09:05".
        mDate = formatter.format("%04d-%02d-%02d %02d:%02d", mYear, mMonth + 1, mDay,mHH,mMM).toString();
        formatter.close();

        return mDate;
    }

    /**
     * Short chart label of day, hour and minute with no month or year: day 7 at 13:04 prints
     * "07-13:04".
     */
    public static String cvtCalToStrChart(Calendar cal) {
        final int mDay = cal.get(Calendar.DAY_OF_MONTH);
        final int mHH = cal.get(Calendar.HOUR_OF_DAY);
        final int mMM = cal.get(Calendar.MINUTE);

        String mDate;
        Formatter formatter;
        formatter = new Formatter();
        mDate = formatter.format("%02d-%02d:%02d", mDay,mHH,mMM).toString();
        formatter.close();
        return mDate;
    }

    public static String getCsvNowDate(Calendar cal) {
        final int mYear = cal.get(Calendar.YEAR);
        final int mMonth = cal.get(Calendar.MONTH) ;
        final int mDay = cal.get(Calendar.DAY_OF_MONTH);

        String mDate;
        Formatter formatter;
        formatter = new Formatter();
        // Compact stamp with no separators, taken from the given Calendar; month index 2 gives
        // "03" as the middle pair.
        mDate = formatter.format("%04d%02d%02d", mYear, mMonth + 1, mDay).toString();
        formatter.close();
        return mDate;
    }

    //**********************************************************************************************
    //                                カレンダーデーター作成
    //**********************************************************************************************
    public static Calendar changeStringToCal(String strCal) {

        Calendar calendar = Calendar.getInstance();
        // Any failure in here, including a null argument (NullPointerException at length()) or an
        // unparsable string, is printed and ends in a null return.
        try {
            String _ChkDate;

            if (strCal.length() == 0)
                return null;

               // A 14-character compact stamp is cut into digit groups (year 0–3, month 4–5, day
               // 6–7, then hour, minute and second pairs) and rebuilt with separators.
               if (strCal.length() == 14) {
                   _ChkDate = strCal.substring(0,4) + "-" + strCal.substring(4,6) + "-" + strCal.substring(6,8) + " " +
                           strCal.substring(8,10) + ":" + strCal.substring(10,12) + ":" + strCal.substring(12,14);
               }else if ( strCal.length() == 16) {
                   // Sixteen characters is taken as "yyyy-MM-dd HH:mm", and seconds are appended
                   // as ":00".
                   _ChkDate = strCal + ":00";
               }else if (strCal.length() == 19)     // (2) yyyy-mm-dd hh:mm:ss
                   _ChkDate = strCal.replace("/", "-");
               else if (strCal.length() == 21)     // (3) 'yyyy-mm-dd hh:mm:ss'
                   _ChkDate = strCal.replace("\"", "").replace("'", "");
               else {
                   // Any other length is rejected without being parsed.
                   return null;
               }

            // The month is written one-based in the text. Parsing is lenient by default, so
            // out-of-range fields roll over instead of failing; minute 60, for example, becomes
            // the next hour.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
            Date date = sdf.parse(_ChkDate);
            Objects.requireNonNull(date);
            calendar.setTime(date);
            return calendar;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

//***************************************************************
//  指定の日時を渡す
//***************************************************************
    public static Calendar SetTargetDay(String YYYY,String MM,String DD,String HH,String mm)
    {
        Calendar mCalendar = Calendar.getInstance();
        // Integer.parseInt throws NumberFormatException on non-digit text, and the caller gets it.
        // MM goes straight to Calendar.set, so it must be zero-based: "0" is January. Milliseconds
        // are not set here and keep their value from getInstance.
        mCalendar.set(Integer.parseInt(YYYY),Integer.parseInt(MM),Integer.parseInt(DD),Integer.parseInt(HH),Integer.parseInt(mm),0);
        return  mCalendar;
    }

//***************************************************************
//  指定の日時を確認する
//***************************************************************

    public static int checkTargetDay(String YY,String MM,String DD,String HH,String mm) {

        try {
            Calendar mCalendar = Calendar.getInstance();
            // YY is read as an offset that gets 2000 added to it. Parse errors are printed and
            // swallowed.
            mCalendar.set(Integer.parseInt(YY) + 2000, Integer.parseInt(MM), Integer.parseInt(DD), Integer.parseInt(HH), Integer.parseInt(mm), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is 0 whether or not the fields parsed.
        return  0;
    }

//***************************************************************
//  現在の日時を渡す
//***************************************************************
    public static String GetHMSms() {
        // Current time of day with zero-padded fields, e.g. 9:05:03 prints "09:05:03".
        final Calendar sCalendar = Calendar.getInstance();
        final int mHH = sCalendar.get(Calendar.HOUR_OF_DAY);
        final int mMM = sCalendar.get(Calendar.MINUTE);
        final int mSS = sCalendar.get(Calendar.SECOND);
        // MILLISECOND runs 0–999, printed in three digits: 7 ms prints "007" and 250 ms "250".
        final int mMS = sCalendar.get(Calendar.MILLISECOND);
        String mDate;
        Formatter formatter;
        formatter = new Formatter();
        mDate = formatter.format("%02d:%02d:%02d.%03d", mHH, mMM, mSS,mMS).toString();
        formatter.close();
        return mDate;
    }
        //***************************************************************
//  現在の日時を渡す
//***************************************************************
    public static String GetYMD_HMS() {
        // Current date and time to the second, in the 19-character layout that changeStringToCal
        // reads back.
        final Calendar sCalendar = Calendar.getInstance();
        final int mYear = sCalendar.get(Calendar.YEAR);
        final int mMonth = sCalendar.get(Calendar.MONTH) ;
        final int mDay = sCalendar.get(Calendar.DAY_OF_MONTH);
        final int mHH = sCalendar.get(Calendar.HOUR_OF_DAY);
        final int mMM = sCalendar.get(Calendar.MINUTE);
        final int mSS = sCalendar.get(Calendar.SECOND);

        String mDate;
        Formatter formatter;
        formatter = new Formatter();
        mDate = formatter.format("%04d-%02d-%02d %02d:%02d:%02d", mYear, mMonth + 1, mDay,mHH,mMM,mSS).toString();
        formatter.close();
        return mDate;
    }


    //********************************************************************************************
    //                              barray to Ascii
    //********************************************************************************************
    public static String toUTF8(byte[] src) {
        // With numPerLine 0, no line breaks are inserted, so the result is just the decoded text.
        return toUTF8(src, 0, "");
    }

    public static String toUTF8(byte[] src, int numPerLine, String hdr) {
        String s = hdr; // result
        // Decoding and then re-encoding must give back the original bytes. Ill-formed UTF-8 is
        // replaced during decoding, which makes the arrays differ, and in that case only hdr is
        // returned.
        String t = new String(src,StandardCharsets.UTF_8);
          byte[] tmp = t.getBytes(StandardCharsets.UTF_8);
          if (Arrays.equals(tmp, src)) {
              for (int idx=0 ; idx<t.length() ; idx++)  {
                  // With numPerLine 4 and hdr ">", "abcdefgh" becomes ">abcd\n>efgh": every new
                  // line after the first gets a newline and the header. Positions count UTF-16
                  // chars, not bytes.
                  if (idx>0 && numPerLine>0 && idx % numPerLine == 0)  {
                      if (idx / numPerLine > 0)  {
                          s += "\n";
                      }
                      s += hdr;
                  }
                  s += t.charAt(idx);
              }
          }
        return s;
    }



    //********************************************************************************************
    //                              現在時間を取得する
    //********************************************************************************************
    // 年を取得する
    public static int getYear() {
        // Each getter reads its own fresh Calendar. Calling getHour and then getMinute across a
        // minute boundary can therefore give fields from different moments.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.YEAR);
    }

    // 月を取得する。1月は1。
    public static int getMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.MONTH) + 1;
    }

    // 日を取得する
    public static int getDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    // 24時間表記の時を取得する
    public static int getHour() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    // 分を取得する
    public static int getMinute() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.MINUTE);
    }

    // 秒を取得する
    public static int getSecond() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.SECOND);
    }
}
