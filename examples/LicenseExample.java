import com.norlelio.licm.EnterpriseLicenseKey;
import com.norlelio.licm.LicenseKeyException;
import com.norlelio.licm.LicenseManagementFactory;
import com.norlelio.licm.LicenseManager;

/**
 * Example host program: installs the licence file named on the command line, validates and
 * prints the key, then uninstalls it, printing each refusal and going on.
 */
public class LicenseExample {

    public static void main(String[] args) throws Exception {
        LicenseManagementFactory factory = LicenseManagementFactory.getInstance();
        LicenseManager manager = factory.createLicenseManager(LicenseManagementFactory.MULE_EE);
        EnterpriseLicenseKey key = factory.createLicenseKey(LicenseManagementFactory.MULE_EE);
        key.setLicenseKeyFile(args[0]);
        try {
            manager.install(key);
            System.out.println("Installed " + args[0]);
        } catch (LicenseKeyException e) {
            System.out.println("Install refused: " + e.getMessage());
        }
        try {
            System.out.println("Valid license: " + manager.validate(LicenseManagementFactory.MULE_EE));
        } catch (LicenseKeyException e) {
            System.out.println("Validation refused: " + e.getMessage());
        }
        manager.unInstall();
        System.out.println("Uninstalled");
    }
}
