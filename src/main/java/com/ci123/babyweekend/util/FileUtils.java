/*
 * Stores JSON text and comma-separated id strings as files in the app's private internal storage,
 * under a name that the Context resolves. Each save method serializes with toString, encodes with
 * the default charset and replaces the whole file. Each reader pulls in the whole file in 3 KB
 * chunks, decodes it with the same charset and parses it, so a file should be read with the reader
 * that matches its writer. Failures are only printed, and readers report them by returning null.
 * isFileExist takes a full filesystem path instead of a private file name.
 */
package com.ci123.babyweekend.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {




    /**
     * For standard lists, list.toString() gives "[", each JSONObject's JSON text separated by ",
     * ", then "]". That is valid JSON array text that readListData can parse back. A null list
     * leaves any existing file untouched.
     */
    public static void saveListData(Context context, String path, List<JSONObject> list) {
        if (list != null) {
            FileOutputStream outputStream = null;
            try {
                // MODE_PRIVATE truncates an existing file, so every save replaces the earlier
                // contents instead of appending to them.
                outputStream = context.openFileOutput(path, Context.MODE_PRIVATE);
                outputStream.write(list.toString().getBytes());
                outputStream.flush();
                outputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores the array's own JSON text for readJsonArrayData. A null array writes nothing.
     */
    public static void saveJSONArrayData(Context context, String path, JSONArray json) {
        if (json != null) {
            FileOutputStream outputStream = null;
            try {
                outputStream = context.openFileOutput(path, Context.MODE_PRIVATE);
                outputStream.write(json.toString().getBytes());
                outputStream.flush();
                outputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores one object's JSON text for readJsonObjectData. A null object writes nothing.
     */
    public static void saveJSONObjectData(Context context, String path, JSONObject json) {
        if (json != null) {
            FileOutputStream outputStream = null;
            try {
                outputStream = context.openFileOutput(path, Context.MODE_PRIVATE);
                outputStream.write(json.toString().getBytes());
                outputStream.flush();
                outputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns one list entry per array element, or null when the file is missing, unreadable or
     * not a JSON array. optJSONObject yields null for elements that are not objects, so a stored
     * [{"a":1},5] comes back as two entries, the second null.
     */
    public static List<JSONObject> readListData(Context context, String filename) {
        FileInputStream fis = null;

        try {
            fis = context.openFileInput(filename);
            byte[] buf = new byte[3 * 1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            // Only len bytes are copied, so a short final chunk adds no stale buffer bytes. For
            // example, a 7000-byte file is read as 3072, 3072 and then 856 bytes.
            while ((len = fis.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            fis.close();
            baos.close();
            String content = new String(baos.toByteArray());
            List<JSONObject> array = new ArrayList<>();
            try {
                JSONArray response = new JSONArray(content);
                for (int i = 0; i < response.length(); i++) {
                    array.add(response.optJSONObject(i));
                }
                return array;
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Returns the parsed array, or null when the file is absent, unreadable or not a JSON array.
     */
    public static JSONArray readJsonArrayData(Context context, String filename) {
        FileInputStream fis = null;

        try {
            fis = context.openFileInput(filename);
            byte[] buf = new byte[3 * 1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            while ((len = fis.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            fis.close();
            baos.close();
            String content = new String(baos.toByteArray());
            try {
                JSONArray response = new JSONArray(content);
                return response;
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Returns the parsed object, or null when the file is absent, unreadable or not a JSON object,
     * for example a file written by saveJSONArrayData.
     */
    public static JSONObject readJsonObjectData(Context context, String filename) {
        FileInputStream fis = null;

        try {
            fis = context.openFileInput(filename);
            byte[] buf = new byte[3 * 1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            while ((len = fis.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            fis.close();
            baos.close();
            String content = new String(baos.toByteArray());
            try {
                JSONObject response = new JSONObject(content);
                return response;
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return null;
    }


    /**
     * Context.deleteFile returns false when nothing was removed, so the log line appears only for
     * an actual deletion.
     */
    public static void deleteFile(Context context, String path) {
        if (context.deleteFile(path)) {
            Log.e("FILE", path + "is deleted successfully.");
        }
    }

    /**
     * Stores the string exactly as given, replacing the file; readSelectIds splits it on commas. A
     * null json throws NullPointerException at getBytes, which is not caught.
     */
    public static void saveSelectIds(Context context, String path, String json) {
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(path, Context.MODE_PRIVATE);
            outputStream.write(json.getBytes());
            outputStream.flush();
            outputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored text rebuilt from at most its last 100 comma-separated entries, or null
     * when the file is missing or unreadable. An empty file splits into one empty entry, so the
     * result is "".
     */
    public static String readSelectIds(Context context, String filename) {
        FileInputStream fis = null;
        String content;
        try {
            fis = context.openFileInput(filename);
            byte[] buf = new byte[3 * 1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            while ((len = fis.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            fis.close();
            baos.close();
            content = new String(baos.toByteArray());
            String[] contentlist = content.split(",");
            String Strlist = "";
            int i = 0;
            // With more than 100 entries the loop starts at the first entry to keep, and the
            // stored file is emptied. For example, 130 entries start at index 30. The next read
            // returns "" unless the ids are saved again.
            if (contentlist.length > 100) {
                i = contentlist.length - 100;
                cleanFile(filename, context);
            }
            for (; i < contentlist.length; i++) {
                if (i == 0) {
                    Strlist = contentlist[i];
                } else {
                    Strlist = Strlist + "," + contentlist[i];
                }
            }
            return Strlist;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Truncates the private file to zero bytes by reopening it in MODE_PRIVATE. Any IOException is
     * ignored.
     */
    public static void cleanFile(String path, Context con) {
        FileOutputStream outputStream = null;
        try {

            outputStream = con.openFileOutput(path, Context.MODE_PRIVATE);
            outputStream.write(("").getBytes());
            outputStream.close();

        } catch (IOException e) {

        }

    }

    /**
     * Checks a real filesystem path, not a private file name. A directory at that path gives
     * false.
     */
    public static boolean isFileExist(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile())
            return true;
        else
            return false;

    }

}
