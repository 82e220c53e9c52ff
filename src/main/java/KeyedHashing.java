public class KeyedHashing {

  /* Table of sine-derived MD5 round constants */
  private static final int T[] =
    {-680876936, -389564586,  606105819, -1044525330, 
     -176418897, 1200080426,-1473231341,   -45705983,
     1770035416,-1958414417,      -42063,-1990404162,
     1804603682,  -40341101,-1502002290, 1236535329,
     -165796510,-1069501632,  643717713, -373897302,
     -701558691,   38016083, -660478335, -405537848,
     568446438,-1019803690, -187363961, 1163531501,
     -1444681467,  -51403784, 1735328473,-1926607734,
     -378558,-2022574463, 1839030562,  -35309556,
     -1530992060, 1272893353, -155497632,-1094730640,
     681279174, -358537222, -722521979,   76029189,
     -640364487, -421815835,  530742520, -995338651,
     -198630844,1126891415,-1416354905,  -57434055,
     1700485571,-1894986606,   -1051523,-2054922799,
     1873313359,  -30611744,-1560198380, 1309151649,
     -145523070,-1120210379,  718787259, -343485551};

  private static final byte dataOrder[] = {
    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
    1, 6, 11, 0, 5, 10, 15, 4, 9, 14, 3, 8, 13, 2, 7, 12,
    5, 8, 11, 14, 1, 4, 7, 10, 13, 0, 3, 6, 9, 12, 15, 2,
    0, 7, 14, 5, 12, 3, 10, 1, 8, 15, 6, 13, 4, 11, 2, 9
  };

  /* TEA block cipher constant */
  private final static int delta =  0x9e3779b9;

  private int encryptionKey[] = new int[4];

  private int roundF(int x, int y, int z) {
    return (x & y) | (~x & z);
  }

  private int roundG(int x, int y, int z) {
    return (x & z) | (y & ~z);
  }

  private int roundH(int x, int y, int z) {
    return x ^ y ^ z;
  }

  private int roundI(int x, int y, int z) {
    return y ^ (x | ~z);
  }

  private int rotateLeft(int i, int count) {
    return (i << count) | (i >>> (32 - count));
  }

  /**
   * MD5 hash algorithm as described in RFC 1321.
   *
   * The whole of "input" is hashed. The 16-byte digest is written to
   * "hashed" starting at "outOffset", so "hashed" must have at least
   * 16 bytes after "outOffset".
   */
  private void MD5(byte[] input, byte[] hashed, int outOffset) {
    int[] X = new int[16];
    int[] h = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
    int inLength = input.length;

    /* Prepare array to 0-mod-64-24 */
    int[] mX = new int[16*((inLength + 72) / 64)]; 
    byte[] mInput = new byte[4*mX.length];

    /* first copy the input */
    int i = 0;
    for(i = 0; i < inLength; i++) {
      mInput[i] = input[i];
    }
    
    /* start bit and padding */
    mInput[i] = (byte)(-128);

    /* now decode the input in 32-bit words */
    for(i = 0; i < mX.length - 2; i++) {
      mX[i] = ((int)mInput[i*4] & 0xff) | 
        (((int)mInput[i*4 + 1] & 0xff) << 8) |
        (((int)mInput[i*4 + 2] & 0xff) << 16) |
        (((int)mInput[i*4 + 3] & 0xff) << 24);
    }
    
    /* append bit length */
    mX[i++] = inLength * 8;
    
    /* rounds */
    for (int k = 0; k < mX.length; k += 16) {
      int a = h[0];
      int b = h[1];
      int c = h[2];
      int d = h[3];
      
      for(i=0; i<16; i++) {
        X[i] = mX[i + k];
      }

      /* Round 1 */
      for(i=0; i<16; ) {
        a=b+rotateLeft((a+roundF(b, c, d)+X[dataOrder[i]]+T[i]),7);i++;
        d=a+rotateLeft((d+roundF(a, b, c)+X[dataOrder[i]]+T[i]),12);i++;
        c=d+rotateLeft((c+roundF(d, a, b)+X[dataOrder[i]]+T[i]),17);i++;
        b=c+rotateLeft((b+roundF(c, d, a)+X[dataOrder[i]]+T[i]),22);i++;
      }

      /* Round 2 */
      for(i=16; i<32;) {
        a=b+rotateLeft((a+roundG(b, c, d)+X[dataOrder[i]]+T[i]),5);i++;
        d=a+rotateLeft((d+roundG(a, b, c)+X[dataOrder[i]]+T[i]),9);i++;
        c=d+rotateLeft((c+roundG(d, a, b)+X[dataOrder[i]]+T[i]),14);i++;
        b=c+rotateLeft((b+roundG(c, d, a)+X[dataOrder[i]]+T[i]),20);i++;
      }

      /* Round 3 */
      for(i=32; i<48;) {
        a=b+rotateLeft((a+roundH(b, c, d)+X[dataOrder[i]]+T[i]),4);
        i++;
        d=a+rotateLeft((d+roundH(a, b, c)+X[dataOrder[i]]+T[i]),11);
        i++;
        c=d+rotateLeft((c+roundH(d, a, b)+X[dataOrder[i]]+T[i]),16);
        i++;
        b=c+rotateLeft((b+roundH(c, d, a)+X[dataOrder[i]]+T[i]),23);
        i++;
      }

      /* Round 4 */
      for(i=48; i<64;) {
        a=b+rotateLeft((a+roundI(b, c, d)+X[dataOrder[i]]+T[i]),6);i++;
        d=a+rotateLeft((d+roundI(a, b, c)+X[dataOrder[i]]+T[i]),10);i++;
        c=d+rotateLeft((c+roundI(d, a, b)+X[dataOrder[i]]+T[i]),15);i++;
        b=c+rotateLeft((b+roundI(c, d, a)+X[dataOrder[i]]+T[i]),21);i++;
      }

      /* Update chaining vars */
      h[0] += a;
      h[1] += b;
      h[2] += c;
      h[3] += d;
    }

    /* Encode digest into 16 bytes for output */
    for(i=0; i<4; i++) {
      int value = h[i];
      for(int j=0; j<4; j++) {
        hashed[outOffset++] = (byte)(value & 0xFF);
        value = value >>> 8;
      }
    }
  }

  /**
   * Keyed-hashing message authentication code (HMAC). For a given
   * hash function H, the HMAC of a text given a key K is defined as:
   *    H((K XOR opad) || H((K XOR ipad) || text))
   * 
   * See RFC 2104 for more detailed information. MD5 is used as H.
   */
  public void HMAC(byte[] key, byte[] text,
                   byte[] hash, int hashOffset) {
    /* pad will contain ((K XOR ipad) || text), outputHash is H of it */
    byte[] padTextHash = new byte[64+text.length];
    byte[] outputHash = new byte[80];
    
    System.arraycopy(key, 0, padTextHash, 0, key.length);
    
    /* pad is constant-padded with 0's */
    for(int i=0; i<64; i++) {
      padTextHash[i] ^= (byte)0x36; /* ipad */
    }

    /* now put the rest of the text in */
    System.arraycopy(text, 0, padTextHash, 64, text.length);
    
    /* get the first digest */
    MD5(padTextHash, outputHash, 64);

    System.arraycopy(key, 0, outputHash, 0, key.length);

    for(int i=0; i<64; i++) {
      outputHash[i] ^= (byte)0x5c; /* opad */
    }

    MD5(outputHash, hash, hashOffset);
  }

  public void buildEncryptionKey(int distributionCount, byte[] input) {
    byte[] countArray = new byte[16];
    byte[] digest = new byte[16];
    for(int i=0; i<4; i++) {
      countArray[i] = (byte)(distributionCount & 0xff);
      distributionCount = distributionCount >> 8;
    }
    HMAC(countArray, input, digest, 0);
    for(int i=0, pos=0; i<4; i++) {
      for(int j=0; j<4; j++) {
        encryptionKey[i] = (encryptionKey[i]<<8)|digest[pos++];
      }
    }
  }

  /* encrypt and decrypt implement the Tiny Encryption Algorithm (TEA)
     block cipher
  */
  public void encrypt(int y, int z, int[] eData) {
    int sum = 0;
    int n = 32;
    while(n > 0) {
      sum = sum + delta;
      y += ((z << 4)+encryptionKey[0]) ^ (z+sum) ^ ((z >> 5)+encryptionKey[1]);
      z += ((y << 4)+encryptionKey[2]) ^ (y+sum) ^ ((y >> 5)+encryptionKey[3]);
      --n;
    }
    eData[0] = y;
    eData[1] = z;
    return;
  }
  
  public void decrypt(int y, int z, int[] dData) {
    int sum = 0xC6EF3720;
    int n = 32;
    while(n > 0) {
      z -= ((y << 4)+encryptionKey[2]) ^ (y+sum) ^ ((y >> 5)+encryptionKey[3]);
      y -= ((z << 4)+encryptionKey[0]) ^ (z+sum) ^ ((z >> 5)+encryptionKey[1]);
      sum = sum - delta;
      --n;
    }
    dData[0] = y;
    dData[1] = z;
    return;
  }

}
