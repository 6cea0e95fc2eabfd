package config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.torbetix.wpk.common.Hex;

import yes.yeseft.util.CommonUtil;

public class SecurityUtils {

    private static byte masterKey[] = null;
    
    public static int guardA;
    public static int guardB;

    private static final int[] XOR_KEY = { 76, 46, 23, 43, 108, 43, 27 };

    private static final String strings[];

    static {
        // The string table is kept in two blobs of length-prefixed, XOR-encoded segments;
        // the length of the first segment of each blob is given separately.
        String[] table = new String[13];
        int index = 0;
        String[] blobs = { "", "" };
        char[] firstLengths = { '\u001f', '\u0005' };
        for (int blob = 0; blob < blobs.length; blob++) {
            String encoded = blobs[blob];
            int segmentLength = firstLengths[blob];
            int pos = 0;
            while (true) {
                table[index++] = decode(encoded.substring(pos, pos + segmentLength));
                pos += segmentLength;
                if (pos >= encoded.length()) {
                    break;
                }
                segmentLength = encoded.charAt(pos);
                pos++;
            }
        }
        strings = table;
    }

    private static String decode(String segment) {
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ XOR_KEY[i % 7]);
        }
        return new String(chars).intern();
    }

    private static byte[] getMasterKey() {

        if (masterKey == null) {
            String yesPayHome = CommonUtil.getYesPayhome();
            try {
                if (yesPayHome != null && !yesPayHome.trim().equals("")) {
                    // good
                } else {
                    yesPayHome = "";
                }
            } catch (Exception e) {
                throw e;
            }
            String confDir = yesPayHome + strings[12];
            String propsFile = confDir + strings[5];
            Properties props = new Properties();
            try {
                props.load(new FileInputStream(propsFile));
            } catch (Exception ee) {
                return null;
            }
            
            String coreA = props.getProperty(strings[2]);
            String coreB = props.getProperty(strings[9]);
            String coreC = props.getProperty(strings[10]);
            String coreD = props.getProperty(strings[8]);

            if (coreA == null || coreB == null || coreC == null || coreD == null) {
                return null;
            }

            String key = coreA + coreB + coreC + coreD;
            byte[] keyBytes = getHash(key.getBytes());
            if (keyBytes == null || keyBytes.length < 16) {
                return null;
            }

            // 24-byte key: the hash followed by zero padding
            masterKey = new byte[24];
            int i = 0;
            for (; i < keyBytes.length; i++) {
                masterKey[i] = keyBytes[i];
            }
            for (; i < masterKey.length; i++) {
                masterKey[i] = 0x0;
            }
        }
        
        return masterKey;
    }

    public static String getHash(String data) {
        byte digest[] = getHash(data.getBytes());
        return Hex.toString(digest);
    }

    public static byte[] getHash(byte[] data) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance(strings[11]);
            digest = md.digest(data);
        } catch (NoSuchAlgorithmException ex) {
            // ignore
        }
        return digest;
    }

    public static String getHash(String data, String algorithm) {
        byte digest[] = getHash(data.getBytes(), algorithm);
        return Hex.toString(digest);
    }

    public static byte[] getHash(byte[] data, String algorithm) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            digest = md.digest(data);
        } catch (NoSuchAlgorithmException ex) {
            // ignore
        }
        return digest;
    }

    public static String encrypt3Des(String data) {
        if (data == null) {
            return null;
        }
        byte[] dataBytes = data.getBytes();
        byte[] encrypted = encrypt3Des(dataBytes);
        return Hex.toString(encrypted);
    }

    public static byte[] encrypt3Des(byte[] data) {
        byte[] encrypted = null;
        try {
            byte keyBytes[] = getMasterKey();
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, strings[6]);
            Cipher cipher = Cipher.getInstance(strings[6]);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public static String decrypt3Des(String encryptedHex) {
        if (encryptedHex == null) {
            return null;
        }
        byte[] encrypted = decrypt3Des(Hex.fromString(encryptedHex));
        String data = new String(encrypted);
        return data;
    }

    public static byte[] decrypt3Des(byte[] encrypted) {
        // on failure the input is returned unchanged
        byte[] data = encrypted;
        try {
            byte keyBytes[] = getMasterKey();

            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, strings[1]);

            Cipher cipher = Cipher.getInstance(strings[6]);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            data = cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String getHashForFile(String filepath, String algorithm) {
        String fileHexHash = null;
        try {
            File file = new File(filepath);
            byte[] hash = getBytesFromFile(file);
            hash = getHash(hash, algorithm);
            fileHexHash = Hex.toString(hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileHexHash;
    }

    private static byte[] getBytesFromFile(File file) throws Exception {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0, numRead = 0;
            while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
            if (offset < bytes.length) {
                throw new IOException(strings[0] + file.getName());
            }
            String salt = strings[3];
            byte[] outputData = new byte[(int) file.length() + salt.getBytes().length];
            System.arraycopy(bytes, 0, outputData, 0, bytes.length);
            System.arraycopy(salt.getBytes(), 0, outputData, bytes.length, salt.length());
            return outputData;
        } catch (Exception e) {
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public static String getSaultedHashForFile(String filepath, String algorithm) {
        String fileHexHash = null;
        try {
            File file = new File(filepath);
            byte[] hash = getSaultedBytesFromFileCanada(file);
            hash = getHash(hash, algorithm);
            fileHexHash = Hex.toString(hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileHexHash;
    }

    private static byte[] getSaultedBytesFromFileCanada(File file) throws Exception {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0, numRead = 0;
            while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
            if (offset < bytes.length) {
                throw new IOException(strings[4] + file.getName());
            }
            String salt = strings[7];
            byte[] outputData = new byte[(int) file.length() + salt.getBytes().length];
            System.arraycopy(bytes, 0, outputData, 0, bytes.length);
            System.arraycopy(salt.getBytes(), 0, outputData, bytes.length, salt.length());
            return outputData;
        } catch (Exception e) {
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
}
