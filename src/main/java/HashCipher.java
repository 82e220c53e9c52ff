//a simple Tiny Encryption Algorithm class, keyed through HMAC-MD5
public class HashCipher{
	//non-linear lookup table
	private static final int[] sineTable={-680876936,-389564586,606105819,-1044525330,-176418897,1200080426,-1473231341,-45705983,
		1770035416,-1958414417,-42063,-1990404162,1804603682,-40341101,-1502002290,1236535329,
		-165796510,-1069501632,643717713,-373897302,-701558691,38016083,-660478335,-405537848,
		568446438,-1019803690,-187363961,1163531501,-1444681467,-51403784,1735328473,-1926607734,
		-378558,-2022574463,1839030562,-35309556,-1530992060,1272893353,-155497632,-1094730640,
		681279174,-358537222,-722521979,76029189,-640364487,-421815835,530742520,-995338651,
		-198630844,1126891415,-1416354905,-57434055,1700485571,-1894986606,-1051523,-2054922799,
		1873313359,-30611744,-1560198380,1309151649,-145523070,-1120210379,718787259,-343485551,
	};
	//non-linear indexes
	private static final byte[] messageIndex={
		0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,
		1,6,11,0,5,10,15,4,9,14,3,8,13,2,7,12,
		5,8,11,14,1,4,7,10,13,0,3,6,9,12,15,2,
		0,7,14,5,12,3,10,1,8,15,6,13,4,11,2,9
	};
	
	//instance variables
	private int[] key=new int[4];//128 bit key
	
	//MD5 utility functions
	private int funcF(int x,int y,int z){
		return (x&y)|(~x&z);//return transformed parameters
	}
	private int funcG(int x,int y,int z){
		return (x&z)|(y&~z);//return transformed parameters
	}
	private int funcH(int x,int y,int z){
		return x^y^z;//return transformed parameters
	}
	private int funcI(int x,int y,int z){
		return y^(x|~z);//return transformed parameters
	}
	private int rotateLeft(int x,int y){//rotate left
		return (x<<y)|(x>>>(32-y));//rotate
	}
	private void md5Digest(byte[] in,byte[] out,int outIndex){//perform MD5 digest on 'in', placing the result in 'out' starting at 'outIndex'
		//initialize variables
		int a;//working register
		int b;//working register
		int c;//working register
		int d;//working register
		int[] x=new int[16];//message chunk of 16 words
		int[] state={0x67452301,0xefcdab89,0x98badcfe,0x10325476};//initialize digest variables
		int inLength=in.length;//store length of 'in'
		int index=0;//index (0)
		
		int[] md5Encrypt=new int[16*((inLength+72)/64)];//the set of message chunks that will undergo the MD5 algorithm
	   	byte[] byteInput=new byte[md5Encrypt.length*4];//the same set of message chunks represented in bytes instead of ints
	    	while(index<inLength){//copy input bytes
	      	byteInput[index]=in[index++];//copy byte
	    	}
	    	byteInput[index]=(byte)0x80;//place "1" at the end of the input
	    	//copy to int array
	    	int mdff=md5Encrypt.length;//store md5Encrypt length
	    	for(int i=0;i<mdff-2;i++){//write word by word (the last two words hold the length)
			md5Encrypt[i]=((int)byteInput[i*4])&0xff|((((int)byteInput[i*4+1])&0xff)<<8)|((((int)byteInput[i*4+2])&0xff)<<16)|((((int)byteInput[i*4+3])&0xff)<<24);//merge the bytes
	    	}
	    	md5Encrypt[mdff-2]=inLength*8;//put total bits at the end
	
		//main loop (process message 64 bytes at a time)
		for(int i=0;i<md5Encrypt.length;i+=16){
			//initialize minor variables
			a=state[0];//copy state[0] into a
			b=state[1];//copy state[1] into b
			c=state[2];//copy state[2] into c
			d=state[3];//copy state[3] into d
			//prepare message (shift message to block)
			for(int j=0;j<16;j++){//copy 16-word chunk to x
				x[j]=md5Encrypt[j+i];//write current word
			}
			int currentIndex=0;//current index (0), runs through all 64 steps
			//round 1
			for(int step=0;step<4;step++){//repeat 4 times
				a=b+rotateLeft((a+funcF(b,c,d)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),7);//transform contents of registers
				d=a+rotateLeft((d+funcF(a,b,c)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),12);//transform contents of registers
				c=d+rotateLeft((c+funcF(d,a,b)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),17);//transform contents of registers
				b=c+rotateLeft((b+funcF(c,d,a)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),22);//transform contents of registers
			}
			//round 2
			for(int step=0;step<4;step++){//repeat 4 times
				a=b+rotateLeft((a+funcG(b,c,d)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),5);//transform contents of registers
				d=a+rotateLeft((d+funcG(a,b,c)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),9);//transform contents of registers
				c=d+rotateLeft((c+funcG(d,a,b)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),14);//transform contents of registers
				b=c+rotateLeft((b+funcG(c,d,a)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),20);//transform contents of registers
			}
			//round 3
			for(int step=0;step<4;step++){//repeat 4 times
				a=b+rotateLeft((a+funcH(b,c,d)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),4);//transform contents of registers
				d=a+rotateLeft((d+funcH(a,b,c)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),11);//transform contents of registers
				c=d+rotateLeft((c+funcH(d,a,b)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),16);//transform contents of registers
				b=c+rotateLeft((b+funcH(c,d,a)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),23);//transform contents of registers
			}
			//round 4
			for(int step=0;step<4;step++){//repeat 4 times
				a=b+rotateLeft((a+funcI(b,c,d)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),6);//transform contents of registers
				d=a+rotateLeft((d+funcI(a,b,c)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),10);//transform contents of registers
				c=d+rotateLeft((c+funcI(d,a,b)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),15);//transform contents of registers
				b=c+rotateLeft((b+funcI(c,d,a)+x[messageIndex[currentIndex]]+sineTable[currentIndex++]),21);//transform contents of registers
			}//repeat
			
			//update state
			state[0]+=a;//update state[0]
			state[1]+=b;//update state[1]
			state[2]+=c;//update state[2]
			state[3]+=d;//update state[3]
	    	}
		//write final state
		for(int cdt=0;cdt<4;cdt++){//write word by word
			int word=state[cdt];//store word separately
			for(int i=0;i<4;i++){//write byte by byte
				out[outIndex++]=(byte)(word&0xff);//pull one byte out
				word>>>=8;//for the next time
			}
		}
	}
	public void hmacMd5(byte[] bk,byte[] msg,byte[] out,int outOffset){//perform HMAC-MD5 digest on 'msg' using the key 'bk' (at most 64 bytes), writing 128 bits, starting at 'outOffset' on 'out'
		byte[] inb=new byte[64+msg.length];//first phase input buffer
		byte[] outb=new byte[80];//second phase input (64 byte key block followed by the 16 byte inner digest)
		//stage 1
		//copy into buffer
		System.arraycopy(bk,0,inb,0,bk.length);//copy key to input buffer
		//XOR inner pad into the key block
		for(int i=0;i<64;i++){
			inb[i]^=0x36;//make buffer
		}
		System.arraycopy(msg,0,inb,64,msg.length);//copy message
		//calculate digest and place it after the key block of 'outb'
		md5Digest(inb,outb,64);//calculate inner digest
		//stage 2
		//replace base key in outb
		System.arraycopy(bk,0,outb,0,bk.length);//copy base key to output buffer
		//XOR outer pad into the key block
		for(int i=0;i<64;i++){
			outb[i]^=0x5c;//make buffer
		}
		//calculate digest and place in 'out'
		md5Digest(outb,out,outOffset);//copy to output
	}
	
	//set the key used to encrypt and decrypt
	//the HMAC-MD5 of 'bk', keyed with the four bytes of macStart, is merged into the key
	public void setKey(int macStart,byte[] bk){
		byte[] mk=new byte[16];//mac initial data
		byte[] mdd=new byte[16];//mac digest data
		int ktofs=0;//integer to byte index register
		//calculate starting key
		for(int cdt=0;cdt<4;cdt++){
			mk[cdt]=(byte)(macStart&0xff);//copy one byte
			macStart>>=8;//for the next time
		}
		//perform HMAC-MD5
		hmacMd5(mk,bk,mdd,0);//store TEA key (temporary)
		//copy into key
		for(int cdt=0;cdt<4;cdt++){//adjust all four bytes as necessary
			for(int i=0;i<4;i++){//check all bytes
				key[cdt]=key[cdt]<<8|mdd[ktofs++];//merge into an integer
			}
		}
	}
	
	//encrypt a block of data using the TEA algorithm
	public void encryptBlock(int x,int y,int[] target){
		int delta=0x9e3779b9;//delta constant
		int sum=delta-delta;//sum used to encrypt
		int c=32;//cycle count
		while(c>0){//do
			sum+=delta;//increment sum
			x+=(y<<4)+key[0]^y+sum^(y>>5)+key[1];//encrypt x
			y+=(x<<4)+key[2]^x+sum^(x>>5)+key[3];//encrypt y
			c-=1;//adjust cycle count
		}//while
		target[0]=x;//store encrypted x into first dex of 'target'
		target[1]=y;//store encrypted y into second dex of 'target'
	}
	
	//decrypt a block of data using the TEA algorithm
	public void decryptBlock(int x,int y,int[] target){
		int delta=0x9e3779b9;//delta constant
		int sum=delta<<5;//sum used to decrypt (delta*32)
		int c=32;//cycle count
		while(c>0){//do
			y-=(x<<4)+key[2]^x+sum^(x>>5)+key[3];//decrypt y
			x-=(y<<4)+key[0]^y+sum^(y>>5)+key[1];//decrypt x
			sum-=delta;//decrement sum
			c-=1;//adjust cycle count
		}//while
		target[0]=x;//store decrypted x into first dex of 'target'
		target[1]=y;//store decrypted y into second dex of 'target'
	}
	
	
}
