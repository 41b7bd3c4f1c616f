/*
 * Checks that SSLCertificate.copyFromAssets copies a named asset into the files directory, returns
 * that directory with a trailing separator, and keeps an existing copy. It needs an asset
 * test_cert.pem holding the line "test certificate".
 */
package com.lorrenor.glasscore.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SSLCertificateTest
{
	@Test
	public void copiesTheAssetIntoTheFilesDirectoryOnce() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		SSLCertificate certificate = new SSLCertificate(context);

		String dir = certificate.copyFromAssets("test_cert.pem");
		assertEquals(context.getFilesDir().getAbsolutePath() + File.separator, dir);
		File copy = new File(dir, "test_cert.pem");
		assertEquals("test certificate\n", Files.readString(copy.toPath()));

		// Changing the copy and calling again shows that an existing file is not copied over,
		// while the directory is still returned.
		Files.writeString(copy.toPath(), "kept");
		assertEquals(dir, certificate.copyFromAssets("test_cert.pem"));
		assertEquals("kept", Files.readString(copy.toPath()));

		// A failed copy leaves no file behind that a later call would take for the certificate
		certificate.copyFromAssets("missing.pem");
		assertFalse(new File(dir, "missing.pem").exists());
	}
}
