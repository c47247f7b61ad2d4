/*
 * Holds one static RSA public key string for the encryption code.
 */
package com.belrelix.pay.business.utils.encrypt;

public class SecurityConfig {
    /** RSA公钥 */
     public static final String RSA_PUCLIC_KEY =
                     "";
}
