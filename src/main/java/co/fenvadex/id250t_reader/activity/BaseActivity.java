/*
 * Static helpers shared by the app's activities: one packs a two-letter command into a fixed
 * 20-byte frame, the other renders any byte array as uppercase hex text.
 */
package co.fenvadex.id250t_reader.activity;

import androidx.fragment.app.FragmentActivity;

//***************************************************************
//  Activity共通機能
//***************************************************************
public class BaseActivity extends FragmentActivity {

    /** A 20-byte BLE command with its two letters at bytes 0 and 1, the rest 0. */
    public static byte[] sendCmd2Bin(String cmd) {
        byte[] bin = new byte[20];
        // The char cast keeps only the low 8 bits of each letter; a cmd shorter than two chars
        // throws StringIndexOutOfBoundsException here.
        bin[0] = (byte) cmd.charAt(0);
        bin[1] = (byte) cmd.charAt(1);
        return bin;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Masking with 0xFF stops sign extension, so byte -1 prints "FF" rather than "FFFFFFFF";
        // every byte gives exactly two digits, and an empty array returns "".
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }
}
