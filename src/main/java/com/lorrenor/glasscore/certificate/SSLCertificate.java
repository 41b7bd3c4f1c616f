package com.lorrenor.glasscore.certificate;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a certificate file from the app assets into the app's private files directory.
 */
public class SSLCertificate
{
	private Context context = null;
	
	public SSLCertificate(Context context)
	{
		this.context = context;
	}
	
	/**
     * This function copies a cert file from the assets
     * @return the absolute path of the files directory, ending with a separator
     */
    public String copyFromAssets(String filename) {
        AssetManager assetManager = context.getAssets();
        File filesDir = context.getFilesDir();
        File destFile = new File(filesDir, filename);
        // An existing file is never replaced, so a changed asset is not copied while the old file
        // remains.
        if(destFile.exists())
        {
        	return filesDir.getAbsolutePath() + File.separator;
        }
                
        InputStream in = null;
        OutputStream out = null;
        // Failures are logged and the partial file removed, but the directory path is returned
        // either way, so callers cannot tell whether the copy worked.
        try {
            out = new FileOutputStream(destFile);
            in = assetManager.open(filename);
            destFile.createNewFile();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch(IOException e) {
            Log.d("ComicAndroid", "Failed to create data cert!");
            destFile.delete();
        } finally {
            close(in);
            close(out);
        }
       
        return filesDir.getAbsolutePath() + File.separator;
    }
    
    /**
     * Closes a closeable object. Does nothing if given a null object.
     */
    private static void close(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch(IOException e) {
                Log.d("ComicAndroid", "Failed to close closeable.");
            }
        }
    }
}
