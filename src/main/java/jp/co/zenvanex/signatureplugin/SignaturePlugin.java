/*
 * Reads this app's signing certificates from the package manager and returns the first one as a
 * character string, or an empty string if the lookup throws or lists none.
 */
package jp.co.zenvanex.signatureplugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class SignaturePlugin {
    public static String GetSignature(Context context){
        PackageManager packMan = context.getPackageManager();
        try {
            PackageInfo packageInfo = packMan.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if(signatures.length > 0) {
                // signatureが複数という状況がわからないので一個目だけ処理している
                return signatures[0].toCharsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers get "" rather than null on every failure path.
        return "";
    }
}
