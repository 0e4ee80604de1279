package co.fenvadex.id250t_reader.file;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * Shared file helpers. UTF_8 and MS932 are charset names available to subclasses.
 */
public class BaseFileManage {
    final String UTF_8 = "UTF-8";
    final String MS932 = "MS932";
    /** メディアスキャン完了時のリスナー */
    MediaScannerConnection.OnScanCompletedListener mScanCompletedListener = (path, uri) -> {
        Log.d("MediaScannerConnection", "Scanned " + path + ":");
        Log.d("MediaScannerConnection", "-> uri=" + uri);
    };

    public boolean IsFileExist(String filePath) {
        File file_obj = new File( filePath );
        return file_obj.exists();
    }

    /**
     * Returns false when the file is absent, when deletion fails, or when an exception is thrown.
     */
    public boolean DelFile(String path)
    {
        boolean IsDel = false;
        try {
            File file_obj = new File( path );
            if ( file_obj.exists() )
                IsDel = file_obj.delete();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return IsDel;
    }
    /**
     * Registers the file with the media scanner as text/csv. The outcome is only logged.
     */
    void scanMediaFile (String Path, Context cn)
    {
        String[] paths = { Path };
        String[] mimeTypes = { "text/csv" };
        /* ファイルをスキャンする */
        MediaScannerConnection.scanFile( cn, paths, mimeTypes, mScanCompletedListener );
    }

    public static byte[] readUsingNIO(final String filePath)
            throws IOException {
        try (final var in = new FileInputStream(filePath); final var channel = in.getChannel()) {
            // The buffer is sized to the file length cast to int, so the file must be under 2^31
            // bytes. A read may return fewer bytes, so reading goes on until it is full or the file
            // ends.
            final var buf = ByteBuffer.allocateDirect((int) channel.size());
            while (buf.hasRemaining() && channel.read(buf) >= 0) { }
            buf.flip();
            // The array is sized by the bytes actually read.
            final var data = new byte[buf.remaining()];
            buf.get(data);
            return data;
        }
    }

    /** イテレータより文字列情報取出し */
    public String getStringInfo(@NonNull Iterator itr) {
        // The next element must be a String. An exhausted iterator throws NoSuchElementException.
        var _mes = (String) itr.next();
        return _mes.trim();
    }
}
