/*
 * Checks that SignaturePlugin.GetSignature returns the first signing certificate of the app's own
 * package as the string it was built from, and an empty string when the package has no signatures.
 */
package jp.co.zenvanex.signatureplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignaturePluginTest {
    @Test
    public void givesFirstSigningCertificateOrEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[0];
        assertEquals("", SignaturePlugin.GetSignature(app));

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a1b2c"), new Signature("ffff")};
        assertEquals("0a1b2c", SignaturePlugin.GetSignature(app));
    }
}
