// Stand-in for HoloEverywhere's SharedPreferences, which can't be had: Android's preferences plus
// JSON array values (stored as their JSON text).
package org.holoeverywhere.preference;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;
import java.util.Set;

public interface SharedPreferences extends android.content.SharedPreferences {

    JSONArray getJSONArray(String key, JSONArray defValue);

    @Override
    Editor edit();

    interface Editor extends android.content.SharedPreferences.Editor {
        Editor putJSONArray(String key, JSONArray value);
    }

    /** Android preferences seen as HoloEverywhere ones. */
    final class Wrapper implements SharedPreferences {
        private final android.content.SharedPreferences mPrefs;

        private Wrapper(android.content.SharedPreferences prefs) {
            mPrefs = prefs;
        }

        public static SharedPreferences wrap(android.content.SharedPreferences prefs) {
            return prefs instanceof SharedPreferences ? (SharedPreferences) prefs : new Wrapper(prefs);
        }

        @Override
        public JSONArray getJSONArray(String key, JSONArray defValue) {
            String json = mPrefs.getString(key, null);
            if (json == null) {
                return defValue;
            }
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                return defValue;
            }
        }

        @Override
        public Editor edit() {
            return new EditorWrapper(mPrefs.edit());
        }

        @Override
        public Map<String, ?> getAll() {
            return mPrefs.getAll();
        }

        @Override
        public String getString(String key, String defValue) {
            return mPrefs.getString(key, defValue);
        }

        @Override
        public Set<String> getStringSet(String key, Set<String> defValues) {
            return mPrefs.getStringSet(key, defValues);
        }

        @Override
        public int getInt(String key, int defValue) {
            return mPrefs.getInt(key, defValue);
        }

        @Override
        public long getLong(String key, long defValue) {
            return mPrefs.getLong(key, defValue);
        }

        @Override
        public float getFloat(String key, float defValue) {
            return mPrefs.getFloat(key, defValue);
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return mPrefs.getBoolean(key, defValue);
        }

        @Override
        public boolean contains(String key) {
            return mPrefs.contains(key);
        }

        @Override
        public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            mPrefs.registerOnSharedPreferenceChangeListener(listener);
        }

        @Override
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    final class EditorWrapper implements Editor {
        private final android.content.SharedPreferences.Editor mEditor;

        EditorWrapper(android.content.SharedPreferences.Editor editor) {
            mEditor = editor;
        }

        @Override
        public Editor putJSONArray(String key, JSONArray value) {
            mEditor.putString(key, value != null ? value.toString() : null);
            return this;
        }

        @Override
        public Editor putString(String key, String value) {
            mEditor.putString(key, value);
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            mEditor.putStringSet(key, values);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            mEditor.putInt(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            mEditor.putLong(key, value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            mEditor.putFloat(key, value);
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            mEditor.putBoolean(key, value);
            return this;
        }

        @Override
        public Editor remove(String key) {
            mEditor.remove(key);
            return this;
        }

        @Override
        public Editor clear() {
            mEditor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return mEditor.commit();
        }

        @Override
        public void apply() {
            mEditor.apply();
        }
    }
}
