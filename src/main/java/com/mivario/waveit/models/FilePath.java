package com.mivario.waveit.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FilePath {
    /**
     * The absolute path of the file that a picker returned: a file Uri's path, an external-storage
     * document's file, or a content Uri's data column; null where none can be found.
     */
    public static String getPath(Context context, Uri uri) {
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // A document id such as "primary:Download/a.txt" names a file on the primary storage
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
