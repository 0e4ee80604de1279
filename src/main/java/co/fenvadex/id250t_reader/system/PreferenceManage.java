/*
 * Stores settings in one private preferences file named after the package, which is the file
 * Android's default shared preferences use. Scalars are stored directly. The device list, mail
 * list and mail history are stored as JSON array strings, and the getters parse them back through
 * read. Writes use apply, so they take effect in memory at once and reach disk later.
 */
package co.fenvadex.id250t_reader.system;

import android.content.Context;
import android.content.SharedPreferences;

import co.fenvadex.id250t_reader.model.PeripheralModel;
import co.fenvadex.id250t_reader.model.SendToAdrModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved settings in the app's shared preferences. Lists are kept as JSON text; a key never
 * written reads as null.
 */
public class PreferenceManage {
    private SharedPreferences pref(Context con) {
        return con.getSharedPreferences(con.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * apply returns before the write reaches disk, but a read right after it already sees the new
     * value.
     */
    public void UserAddString(Context con, String key, String value) {
        pref(con).edit().putString(key, value).apply();
    }

    public String UserGetString(Context con, String key, String def) {
        return pref(con).getString(key, def);
    }

    public void UserAddFloat(Context con, String key, float value) {
        pref(con).edit().putFloat(key, value).apply();
    }

    public float UserGetFloat(Context con, String key, float def) {
        return pref(con).getFloat(key, def);
    }

    /**
     * Each device becomes an object with name and mac keys. A JSONException stops the loop, and
     * the entries already added are still saved.
     */
    public void setHistDeviceNameList(Context con, String key, List<PeripheralModel> list) {
        JSONArray arr = new JSONArray();
        try {
            for (PeripheralModel pm : list) {
                arr.put(new JSONObject().put("name", pm.getDeviceName()).put("mac", pm.getDeviceMac()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserAddString(con, key, arr.toString());
    }

    public List<PeripheralModel> getHistDeviceList(Context con, String key) {
        JSONArray arr = read(con, key);
        if (arr == null) return null;
        List<PeripheralModel> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            PeripheralModel pm = new PeripheralModel();
            pm.setDeviceName(obj.optString("name"));
            pm.setDeviceMac(obj.optString("mac"));
            list.add(pm);
        }
        return list;
    }

    /**
     * Only the addresses are saved; each entry's no is dropped and rebuilt from its position on
     * reading.
     */
    public void setMailList(Context con, String key, List<SendToAdrModel> list) {
        JSONArray arr = new JSONArray();
        for (SendToAdrModel to : list) arr.put(to.mail_adress);
        UserAddString(con, key, arr.toString());
    }

    /** The recipients, numbered from 0 in their saved order. */
    public List<SendToAdrModel> getMailList(Context con, String key) {
        JSONArray arr = read(con, key);
        if (arr == null) return null;
        List<SendToAdrModel> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            SendToAdrModel to = new SendToAdrModel();
            to.no = i;
            to.mail_adress = arr.optString(i);
            list.add(to);
        }
        return list;
    }

    public void setHistMailList(Context con, String key, List<String> list) {
        // Saved as a plain array of strings, which getHistMailList reads back in the same order.
        UserAddString(con, key, new JSONArray(list).toString());
    }

    public List<String> getHistMailList(Context con, String key) {
        JSONArray arr = read(con, key);
        if (arr == null) return null;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) list.add(arr.optString(i));
        return list;
    }

    /**
     * Used by every list getter. An absent key and text that is not a JSON array both give null,
     * so callers cannot tell the two apart.
     */
    private JSONArray read(Context con, String key) {
        String text = UserGetString(con, key, null);
        if (text == null) return null;
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
