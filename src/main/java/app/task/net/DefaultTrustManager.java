/*
 * Delegates X.509 certificate checks to the first X509TrustManager produced by the platform's
 * default TrustManagerFactory. The constructor looks the delegate up once. If the lookup fails the
 * delegate stays null, so client and server checks throw CertificateException and
 * getAcceptedIssuers returns an empty array.
 */
package app.task.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates against the platform's default trust store.
 */
public class DefaultTrustManager implements X509TrustManager {
  private final X509TrustManager delegate;

  public DefaultTrustManager() {
    X509TrustManager found = null;
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory load the system's default trusted CA certificates.
      factory.init((KeyStore) null);
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          found = (X509TrustManager) manager;
          break;
        }
      }
    } catch (GeneralSecurityException e) {
      // A failed lookup is only printed, leaving found null.
      e.printStackTrace();
    }
    delegate = found;
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    // With no delegate every chain is rejected instead of being passed through.
    if (delegate == null) {
      throw new CertificateException("No default trust manager available");
    }
    delegate.checkClientTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    if (delegate == null) {
      throw new CertificateException("No default trust manager available");
    }
    delegate.checkServerTrusted(chain, authType);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    // Returns an empty array, never null, when no delegate exists.
    return delegate == null ? new X509Certificate[0] : delegate.getAcceptedIssuers();
  }
}
