/*
 * Wraps the default SharedPreferences in typed get and put methods, each of which writes its
 * change with apply(). It also has holder classes that bind one key and one default to a value.
 * JsonArrayValue parses the stored string once, keeps the JSONArray in memory, and writes the
 * whole array back as text after each change. IntArrayValue stores ints as a pipe-separated string
 * and can keep the last array it was given. StringValue reads and writes straight through on every
 * call. All holders reach storage through a new wrapper from getInstance each time.
 */
package com.jalvivo.minecraft.modboss.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvivo.minecraft.modboss.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the SharedPreferences for storing key-value pairs persistently.
 * This class provides methods to save and retrieve different data types like boolean, int, long, String, and custom objects such as JSONArray.
 */
public class SharedPreferencesManager {
    private static final String TAG = SharedPreferencesManager.class.getSimpleName();
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Static holder for key "favorite_pref" with an empty JSON array as its default, so its
     * in-memory array is shared by every caller in the process.
     */
    public static final JsonArrayValue myFiles = new JsonArrayValue("favorite_pref", "[]");

    /**
     * Constructor initializes SharedPreferences and its editor.
     *
     * @param context Application context
     */
    private SharedPreferencesManager(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mSharedPreferences.edit();
        // The editor is opened once and reused by every put method, and each put applies its own
        // change.
        mEditor.apply();
    }

    /**
     * Creates a new SharedPreferencesManager bound to the application context.
     *
     * @return new instance of SharedPreferencesManager
     */
    public static synchronized SharedPreferencesManager getInstance() {
        // Returns a new wrapper on every call rather than a stored one; every wrapper works on the
        // same default preferences of the application context.
        return new SharedPreferencesManager(App.getContext());
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        mEditor.putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mEditor.putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        mEditor.putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    /**
     * Manages a JSONArray value in SharedPreferences.
     */
    public static class JsonArrayValue implements TypeValue<JSONArray> {
        private final String key;
        private final String defaultValue;
        /**
         * Null until the first get or set; add and delete call get first so they always work on
         * the parsed array.
         */
        JSONArray jsonArray = null;

        private JsonArrayValue(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        @Override
        public void set(JSONArray value) {
            jsonArray = value;
            SharedPreferencesManager.getInstance().putString(key, jsonArray.toString());
        }

        @Override
        public JSONArray get() {
            if (jsonArray == null) {
                try {
                    // If the stored text fails to parse, the exception is printed and jsonArray
                    // stays null, so get returns null and the next call tries to parse again.
                    jsonArray = new JSONArray(SharedPreferencesManager.getInstance().getString(key, defaultValue));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonArray;
        }

        public void add(JSONObject json) {
            if (jsonArray == null) {
                get();
            }
            // The duplicate test is a substring match on the serialized array, so an object whose
            // text appears anywhere in it, even nested inside another entry, counts as present and
            // is not added.
            if (!jsonArray.toString().contains(json.toString())) {
                jsonArray.put(json);
                set(jsonArray);
            }
        }

        public void delete(JSONObject json) {
            if (jsonArray == null) {
                get();
            }
            // The same substring test decides whether to rebuild; the rebuild keeps entries whose
            // serialized text is not exactly equal to the given object.
            if (jsonArray.toString().contains(json.toString())) {
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Null slots are skipped, and entries that are not objects throw in
                    // getJSONObject and are silently left out, so both disappear from the saved
                    // array.
                    if (!jsonArray.isNull(i)) {
                        try {
                            if (!jsonArray.getJSONObject(i).toString().equals(json.toString())) {
                                list.add(jsonArray.getJSONObject(i));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                jsonArray = new JSONArray();
                for (JSONObject object : list) {
                    jsonArray.put(object);
                }
                set(jsonArray);
            }
        }
    }

    /**
     * Manages an integer array value in SharedPreferences.
     */
    public static class IntArrayValue implements TypeValue<int[]> {
        private final String key;
        private final String defaultValue;
        private int[] saveDataInt = null;
        /**
         * When true, set also keeps the array in memory, and get returns it instead of reading
         * storage again.
         */
        private final boolean saveData;

        public IntArrayValue(String key, int[] defaultInt, boolean saveData) {
            this.key = key;
            // The default is stored pre-serialized, for example {1, 2} becomes "1|2|" and an empty
            // array becomes "".
            this.defaultValue = int2String(defaultInt);
            this.saveData = saveData;
        }

        @Override
        public void set(int[] value) {
            SharedPreferencesManager.getInstance().putString(key, int2String(value));
            if (saveData) {
                saveDataInt = value;
            }
        }

        @Override
        public int[] get() {
            // The cache is only filled by set on this instance; before that, get always parses the
            // stored string.
            if (saveData && saveDataInt != null) {
                return saveDataInt;
            }
            return string2int(SharedPreferencesManager.getInstance().getString(key, defaultValue));
        }

        private String int2String(int[] ints) {
            StringBuilder builder = new StringBuilder();
            for (int i : ints) {
                builder.append(i).append("|");
            }
            return builder.toString();
        }

        private int[] string2int(String string) {
            // A string with no pipe, such as "" or "7", yields an empty array, because int2String
            // always ends every number with a pipe.
            if (string.isEmpty() || !string.contains("|")) {
                return new int[]{};
            } else {
                // For "1|2|", split drops the trailing empty piece and gives ["1", "2"], which
                // parses to {1, 2}.
                String[] array = string.split("\\|");
                int[] ints = new int[array.length];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = Integer.parseInt(array[i]);
                }
                return ints;
            }
        }
    }

    /**
     * Manages a single value of T type in SharedPreferences.
     *
     * @param <T> The type of the value
     */
    private interface TypeValue<T> {
        void set(T value);

        T get();
    }

    /**
     * Manages a String value in SharedPreferences.
     */
    public static class StringValue implements TypeValue<String> {
        private final String key;
        private final String defaultValue;

        public StringValue(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        @Override
        public void set(String value) {
            SharedPreferencesManager.getInstance().putString(key, value);
        }

        @Override
        public String get() {
            // There is no cache here; each get reads the current stored value or the default.
            return SharedPreferencesManager.getInstance().getString(key, defaultValue);
        }
    }
}
