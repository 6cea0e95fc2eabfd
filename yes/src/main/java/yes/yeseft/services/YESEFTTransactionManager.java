/*
 * Keeps a transaction log object in memory and writes it, encrypted, to a primary file and a
 * backup file after each change. The constructor derives both paths and a logger from a base name.
 * encryptFile or loadEncrypted must run before any accessor, because transactionLog is null until
 * a load succeeds. loadEncrypted decrypts each file in turn and recovers one file from the other
 * by copying, or archives and reseeds both after two decrypt failures. Each synchronized mutator
 * ends in writeEncrypted, which builds a cipher from key material that getKey reads from a key
 * store and getDeskeydata splits into a key and an IV.
 */
package yes.yeseft.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

import yes.util.Base64;
import yes.util.CryptUtils;
import yes.yeseft.server.TrustStrorePwd;
import yes.yeseft.services.objects.YESEFTTransactionLog;

public class YESEFTTransactionManager {

	/**
	 * Set only by a successful unmarshal in loadEncrypted or load; a failed parse leaves the
	 * previous value in place.
	 */
	private YESEFTTransactionLog transactionLog = null;
	private String baseName = null;
	private String secret = null;
	private String keyPath = null;
	private String filePath = null;
	private Logger logger;
	private SimpleDateFormat dateFormat;
	private final String firstConstant = strings[17];
	private final String secondConstant = strings[44];
	/**
	 * Second copy of the log; writeEncrypted rewrites it after the primary, and loadEncrypted uses
	 * each file to repair the other.
	 */
	private String backupFilePath ;
	/**
	 * These three are filled only by createBackUpFile, to stamp the names of archived files.
	 */
	SimpleDateFormat backupDateFormat;
	 Date backupDate ;
	 String backupDateText ;
	 /**
	  * Incremented once for each failed decrypt of the primary or backup in loadEncrypted's first
	  * two attempts; the comparison with 2 there decides whether both files are archived and
	  * reseeded.
	  */
	 int failureCount ;
	
	
	/**
	 * A null or empty baseName selects fixed default paths from the string table; otherwise each
	 * path is baseName plus its own suffix.
	 */
	public YESEFTTransactionManager(String baseName, String keyPath,String secret) 
	{
		this.baseName = baseName;
		try
		{
		this.keyPath = keyPath;
		this.secret = secret;
		if(baseName!=null && !baseName.equals(""))
		{
			this.filePath = baseName + strings[19];
			this.backupFilePath = baseName + strings[55];
		

		}
		else
		{
			this.filePath = strings[15];
			this.backupFilePath = strings[25];
		
		}
		
		// String concatenation turns a null baseName into the text "null", so the default case
		// still gets a named logger; additivity off keeps its output out of parent appenders.
		logger = Logger.getLogger(baseName+strings[6]);
		logger.setAdditivity(false);
		
		dateFormat = new SimpleDateFormat(strings[13]);
	    
		}
		catch (IllegalArgumentException e) {
			throw e;
		}
	}
	/**
	 * Only loads the log. On any exception it writes the stack trace to a per-baseName file, or to
	 * a default file when baseName is empty, replacing earlier contents. Errors while writing the
	 * trace are swallowed, so transactionLog may stay null.
	 */
	public void encryptFile() 
	{
		PrintWriter pw = null;
		
		try {
			
			
			loadEncrypted();
					
		} catch (Exception e) {
			
			logger.error(strings[52]);
			
			
			try {
				
				String fileName ="";
				if(baseName!=null && !baseName.equals(""))
				{
					fileName = baseName + strings[61];
				}
				else
				{
					fileName = strings[22];
				}
				File f = new File(fileName);
						pw = new PrintWriter(new FileOutputStream(f));

						e.printStackTrace(pw);
						pw.flush();
						pw.close();
						
			} catch (Exception e1) {
			}
			finally
			{
				if(pw!=null)
				{
					pw.close();
				}
			}
			
		}
		


	}
	
	
	/**
	 * These getters delegate straight to transactionLog and throw NullPointerException if nothing
	 * has been loaded.
	 */
	public int getTransactionLogCount()
	{
		return transactionLog.getYESEFTTransactionCount();
	}
	
	public String getYESEFTTransaction(int index)
	{
		return transactionLog.getYESEFTTransaction(index);
	}
	
	
	/**
	 * The entry is removed from memory before the write, so if writeEncrypted throws, the removal
	 * stays in memory but not on disk.
	 */
	public synchronized void removeYESEFTTransaction(int index) throws Exception
	{
		transactionLog.removeYESEFTTransaction(index);
		try {
			writeEncrypted();
		} catch (Exception e) 
		{
			throw e;
		}
	}
		
	


	/**
	 * Approved purchases add to the debit count and total, other approved entries to the credit
	 * ones, and declined entries only raise the declined count, ignoring amount. Example: an
	 * approved purchase of 500 with 2 debits totalling 1000 leaves 3 debits totalling 1500.
	 */
	public synchronized void addYESEFTTransaction(String yeseftTransaction, boolean approved, boolean purchaseType, long amount) throws Exception 
	{
		transactionLog.addYESEFTTransaction(yeseftTransaction);

		try {
			if (approved) {

				if (purchaseType) {

					transactionLog.setDebitNoTrans(transactionLog.getDebitNoTrans() + 1);
					transactionLog.setTotalDebits(transactionLog.getTotalDebits() + amount);

				} 
				else {

					transactionLog.setCreditNoTrans(transactionLog.getCreditNoTrans() + 1);
					transactionLog.setTotalCredits(transactionLog.getTotalCredits() + amount);

				}

			} else {

				transactionLog.setDeclinedNoTrans(transactionLog.getDeclinedNoTrans() + 1);
			}

		} catch (Exception e) {
			throw e;
		}

		writeEncrypted();

	}
	
	/**
	 * Replaces the entry at index in place, then persists both files.
	 */
	public synchronized void updateYESEFTTransaction(String yeseftxml,int index) throws Exception
	{
		transactionLog.setYESEFTTransaction(index, yeseftxml);
		writeEncrypted();
	}
	/**
	 * Applies the same counter rules as addYESEFTTransaction without storing an entry, for an
	 * entry already present in the log.
	 */
	public synchronized void updateTotals(boolean approved, boolean purchaseType, long amount) throws Exception {

		try {
			if (approved) {

				if (purchaseType) {
					transactionLog.setDebitNoTrans(transactionLog.getDebitNoTrans() + 1);
					transactionLog.setTotalDebits(transactionLog.getTotalDebits() + amount);

				} else {
					transactionLog.setCreditNoTrans(transactionLog.getCreditNoTrans() + 1);
					transactionLog.setTotalCredits(transactionLog.getTotalCredits() + amount);
				}

			} else {

				transactionLog.setDeclinedNoTrans(transactionLog.getDeclinedNoTrans() + 1);
			}

		} catch (Exception e) {
			throw e;
		}

		writeEncrypted();

	}

	
	public long getTotalCredits()
	{
		return transactionLog.getTotalCredits();
	}

	public long getTotalDebits()
	{
		return transactionLog.getTotalDebits();
	}
	
	public int getTotalCreditNoTrans()
	{
		return transactionLog.getCreditNoTrans();
	}

	public int getTotalDebitNoTrans()
	{
		return transactionLog.getDebitNoTrans();
	}
	
	public int getTotalDeclinedNoTrans() 
	{
		return transactionLog.getDeclinedNoTrans();
	}

	public int getBatchNumber()
	{
		return transactionLog.getBatchNo();
	}
	
	
	/**
	 * Clears the five counters but keeps the stored entries and the batch number.
	 */
	public synchronized void resetTotals() throws Exception {

		transactionLog.setCreditNoTrans(0);
		transactionLog.setDebitNoTrans(0);
		transactionLog.setTotalCredits(0L);
		transactionLog.setTotalDebits(0L);
		transactionLog.setDeclinedNoTrans(0);
		writeEncrypted();
	}

	public synchronized void updateBatchNumber(int batchNo) throws Exception {
		transactionLog.setBatchNo(batchNo);
		writeEncrypted();
	}
	
	public static String extractField(String title,String xml)
	{
		// The empty-string concatenations add nothing, so the left tag is title itself, while the
		// right tag takes a prefix from the table.
		String leftTag = ""+title+""; 
		String rightTag = strings[12]+title+""; 
		int left = xml.indexOf(leftTag); 
		int right = xml.indexOf(rightTag); 
		try {
			// Either tag missing yields "". If the right tag is found before the end of the left
			// tag, substring throws StringIndexOutOfBoundsException.
			if (left == -1 || right == -1) 
			{
				return "";
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} 
		// Example: title at index 5 with length 3 and the right tag at 12 returns the characters
		// from 8 up to 12.
		return xml.substring(left + leftTag.length(), right);  
		
	}
	  
	
	public static String updateField(String title,String newValue,String xml)
	{
		String leftTag = ""+title+""; 
		// The right tag prefix comes from a different table entry than in extractField.
		String rightTag = strings[11]+title+""; 
		int left = xml.indexOf(leftTag); 
		int right = xml.indexOf(rightTag);
		
		try {
			// With either tag missing the input is returned unchanged, so callers cannot tell a
			// no-op from an update.
			if (left == -1 || right == -1)
			{
				return xml; 
			}	
		} catch (IllegalArgumentException e) {
			throw e;
		}

		 String updatedFieldXml="";
		 // The result is the text up to the end of the left tag, then newValue, then everything
		 // from the first right tag on. Only the first occurrence is replaced.
		 String oldFieldXml = xml.substring(0, left+leftTag.length());
		 	 updatedFieldXml+=oldFieldXml+ newValue;
		 oldFieldXml = xml.substring(right);
		 updatedFieldXml+=oldFieldXml;
		 return updatedFieldXml;
		 
	}

	/**
	 * Writes the log as plain, unencrypted XML to filePath, using the table's encoding.
	 */
	public void write() throws Exception {
		FileOutputStream fos =null;
		OutputStreamWriter writer = null;

		
		try {	
				fos = new FileOutputStream(filePath);	
				writer = new OutputStreamWriter(fos, strings[49]);
			    try {
			    	
			    	getMarshalYeseftTransactionLogObject(transactionLog,writer);	
					writer.flush();
					writer.close();
					
					if (fos != null)
					{
						fos.close();
					}

				} catch (Exception e) {
					throw e;
				} 

		} catch (Exception e) {
		
			logger.error(strings[41]);
			throw e;
		}
		
		finally {

			// Closing a writer or stream that is already closed has no effect, so these closes
			// only matter when the try block failed early.
			try {
				if (writer != null)
					writer.close();
			} catch (Exception e) {
				throw e;
			}
			
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				throw e;
			}
		}

	}
	
	
	/**
	 * Same as write(), but the parameter hides the field, so the output goes to the given path.
	 */
	public void write(String filePath) throws Exception {
		FileOutputStream fos =null;
		OutputStreamWriter writer = null;

		
		try {	
				fos = new FileOutputStream(filePath);	
				writer = new OutputStreamWriter(fos, strings[49]);
			    try {
			    	getMarshalYeseftTransactionLogObject(transactionLog,writer);	
			    	fos.flush();
					writer.flush();
					writer.close();
					
					if (fos != null)
					{
						fos.close();
					}

				} catch (Exception e) {
					throw e;
				} 

		} catch (Exception e) {
		
			logger.error(strings[48]);
			throw e;
		}
		
		finally {

			try {
				if (writer != null)
					writer.close();
			} catch (Exception e) {
				throw e;
			}
			
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				throw e;
			}
		}

	}
	
	
	
	/**
	 * Copies the seed file (baseName plus a table suffix) into txnLogFile in 1 KB chunks,
	 * replacing its contents. An IOException is only logged, so the caller goes on with an empty
	 * or partly written file.
	 */
	void copyDataToTxnLogFile(File txnLogFile){
	 	
		FileInputStream in = null;
		FileOutputStream out = null;
		
		try {
			in = new FileInputStream(baseName + strings[2]);
			out = new FileOutputStream(txnLogFile);
			
			byte[] buf = new byte[1024];
			
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
				
			}
			
			out.flush();
            
   } catch (IOException e) {
	   e.printStackTrace();
	   logger.error(strings[7]);
   }
			
		finally{
		
			    	
	    	try {
	    	if (in != null)
			in.close();
			
			if (out != null)
			out.close();
			} catch (Exception e) {
			}
		}
		
			
	 }
	
	/**
	 * Archives both files: each is copied to its own path plus the timestamp plus keyPath, then
	 * deleted. Any failure is logged and stops the remaining steps.
	 */
	void createBackUpFile(){
		
		logger.error(strings[14]);
		
		
		try {
			backupDateFormat = new SimpleDateFormat(strings[40]);
			backupDate = new Date();
			backupDateText =backupDateFormat.format(backupDate);	
			
			
			// Example: filePath "t", timestamp "S" and keyPath "k" give the archive name "tSk".
			String fpath = filePath +""+backupDateText+""+keyPath;
			
			File file = new File(filePath);
			File backupTxnLog = new File(fpath);
			backupTxnLog.createNewFile();
		   copyData(filePath, fpath);
			file.delete();
			
			
			
			File backupTxnLogFile = new File(backupFilePath);
			String backupTxnLogFilePath = backupFilePath +""+backupDateText+""+keyPath;
			File backupTxnLogFileNew = new File(backupTxnLogFilePath);
			backupTxnLogFileNew.createNewFile();
			copyData(backupFilePath, backupTxnLogFilePath);
			backupTxnLogFile.delete();
		} catch (Exception e) {
			logger.error(strings[54]);
		
		}
		
	}
	
	
	public void loadEncrypted() throws Exception {
		
		// A missing primary is created and seeded from the seed file without a decrypt attempt, so
		// this case never adds to failureCount.
		File file = new File(filePath);		
		if(!file.exists()){
			logger.error(strings[53]);
			file.createNewFile();
			copyDataToTxnLogFile(file);
						
		}
		else
		{

		InputStreamReader reader = null;
		FileInputStream input = null;
		CipherInputStream cis = null;
		// selects the message logged when closing the streams fails
		boolean loaded = false;
		
try{
		try {		
			// If the open fails, input stays null and the attempt goes on with a null stream. Any
			// resulting exception is caught below and counted as a failure.
			input = new FileInputStream(filePath);
		}catch (FileNotFoundException e2) {
			
			logger.error(strings[31]);
			file.setReadable(true);
		    file.setWritable(true);
		    file.setExecutable(true);
		}
	
			Cipher c = getCipher();
			// The key is rebuilt from the key store on each attempt. getDeskeydata puts the IV at
			// index 0 and the raw key at index 1.
			ArrayList<Object> deskeydata = getDeskeydata(getKey(keyPath,secret,baseName,logger));
			byte[] encodedKey = (byte[]) deskeydata.get(1);
			IvParameterSpec ivS =(IvParameterSpec) deskeydata.get(0);
			SecretKey secretKey = new SecretKeySpec(encodedKey, strings[64]);
			c.init(Cipher.DECRYPT_MODE, secretKey,
					ivS);
			// Read order: file bytes are Base64-decoded, then deciphered, then turned into
			// characters for the unmarshaller.
			cis = getCipherInputStream(input,c);
			reader = new InputStreamReader(cis, strings[49]);
			InputSource source = new InputSource(reader);
			source.setEncoding(strings[49]);
			this.transactionLog = getYeseftTransactionLogObject(source);
			loaded = true;
			
			
		} 
		catch (Exception e) {
			logger.error(strings[60]);
			failureCount++;
		}
		finally{
			
			
			// Close failures are only logged, with the message chosen by whether this attempt
			// succeeded. The FileNotFoundException catches rethrow into the outer catch.
			try {
				
				if (input != null)
					input.close();
				
				try {
					if (reader != null)
					reader.close();
				} catch (FileNotFoundException e2) {
					throw e2;
				}
					
					try {
						if (cis != null)
						cis.close();
					} catch (FileNotFoundException e1) {
						throw e1;
					}
				
			} catch (Exception e2) {
				logger.error(loaded ? strings[45] : strings[38]);
			}			
			
		}
		}
		
		 // Second attempt: the backup gets the same treatment as the primary, and a success here
		 // replaces whatever the first attempt loaded.
		 File backupfile = new File(backupFilePath);		
			if(!backupfile.exists()){
				logger.error(strings[33]);
				backupfile.createNewFile();
				copyDataToTxnLogFile(backupfile);
							
			}
			else
			{

		InputStreamReader reader1 = null;
		FileInputStream backupInput = null;
		CipherInputStream cis1 = null;
		boolean backupLoaded = false;

		
try{		
		try {		
			backupInput = new FileInputStream(backupFilePath);
		}catch (FileNotFoundException e2) {
		
			logger.error(strings[36]);
			backupfile.setReadable(true);
		    backupfile.setWritable(true);
		    backupfile.setExecutable(true);
		}
	
			Cipher c1 = getCipher();
			ArrayList<Object> deskeydata = getDeskeydata(getKey(keyPath,secret,baseName,logger));
			byte[] encodedKey = (byte[]) deskeydata.get(1);
			IvParameterSpec ivS =(IvParameterSpec) deskeydata.get(0);
			SecretKey secretKey1 = new SecretKeySpec(encodedKey, strings[64]);
			c1.init(Cipher.DECRYPT_MODE, secretKey1,
					ivS);
			cis1 = getCipherInputStream(backupInput,c1);
			reader1 = new InputStreamReader(cis1, strings[49]);
					
			InputSource source1 = new InputSource(reader1);
			source1.setEncoding(strings[49]);
			this.transactionLog = getYeseftTransactionLogObject(source1);
			backupLoaded = true;
		} 
		catch (Exception e) {
			logger.error(strings[66]);
			failureCount++;
		}	
		
		
		finally{
			

			try {
				
				if (backupInput != null)
					backupInput.close();
				
				try {
					if (reader1 != null)
					reader1.close();
				} catch (FileNotFoundException e2) {
					throw e2;
				}
					
					try {
						if (cis1 != null)
						cis1.close();
					} catch (FileNotFoundException e1) {
						throw e1;
					}
				
			} catch (Exception e2) 
			{
				logger.error(backupLoaded ? strings[5] : strings[26]);
			}
			
		}
			}
		
		// Only a count of exactly 2 triggers this: both files are archived, then recreated from
		// the seed file before the two attempts below.
		if(failureCount==2)
		{
			logger.error(strings[0]);
			createBackUpFile();
			
			File txnLogPrimaryFile = new File(filePath);
					txnLogPrimaryFile.createNewFile();
					copyDataToTxnLogFile(txnLogPrimaryFile);
					
					File txnLogBackUpFile = new File(backupFilePath);
					txnLogBackUpFile.createNewFile();
					copyDataToTxnLogFile(txnLogBackUpFile);
		}
		
		

		CipherInputStream cis2 =  null ;
		FileInputStream input1 = null ;
		InputStreamReader reader2 = null;
		boolean primaryLoaded = false;
		
// Third attempt re-reads the primary, which may have just been reseeded. On failure the backup's
// bytes overwrite the primary and load parses the backup path.
try{		
		try
		{
			input1 = new FileInputStream(filePath);
		}
		
		catch (FileNotFoundException e2) {
			logger.error(strings[8]);
			file.setReadable(true);
		    file.setWritable(true);
		    file.setExecutable(true);
		}
			Cipher ci = getCipher();
			ArrayList<Object> deskeydata = getDeskeydata(getKey(keyPath,secret,baseName,logger));
			byte[] encodedKey = (byte[]) deskeydata.get(1);
			IvParameterSpec ivS =(IvParameterSpec) deskeydata.get(0);
			SecretKey secretKey2 = new SecretKeySpec(encodedKey, strings[64]);
			ci.init(Cipher.DECRYPT_MODE, secretKey2,
					ivS);
			cis2 = getCipherInputStream(input1,ci);
			reader2 = new InputStreamReader(cis2, strings[49]);
			InputSource source2 = new InputSource(reader2);
			source2.setEncoding(strings[49]);
			this.transactionLog = getYeseftTransactionLogObject(source2);
			primaryLoaded = true;
			
			
		} 
		catch (Exception e) {
			logger.error(strings[29]);
			copyData(backupFilePath, filePath);
			load(backupFilePath);	
		}
		finally
		{
			try {
				
				if (input1 != null)
					input1.close();

				try {
					if (reader2 != null)
					reader2.close();
				} catch (FileNotFoundException e2) {
					throw e2;
				}
					
					try {
						if (cis2 != null)
						cis2.close();
					} catch (FileNotFoundException e1) {
						throw e1;
					}
				
			} catch (Exception e2) {
				logger.error(primaryLoaded ? strings[24] : strings[68]);
			}
		}
		
		
		
		// Fourth attempt reads the backup; a success overwrites transactionLog, so when both files
		// decrypt the backup's content is the one kept. On failure the primary is copied over the
		// backup and loaded.
		CipherInputStream cis3 = null;
		FileInputStream input2 = null;
		InputStreamReader reader3 = null;
		boolean secondaryLoaded = false;
		
try{		
		try{					
			input2 = new FileInputStream(backupFilePath);
			
		}
		catch(FileNotFoundException e1)
		{
			logger.error(strings[59]);
			backupfile.setReadable(true);
		    backupfile.setWritable(true);
		    backupfile.setExecutable(true);
		}
	
			Cipher ci1 = getCipher();
			ArrayList<Object> deskeydata = getDeskeydata(getKey(keyPath,secret,baseName,logger));
			byte[] encodedKey = (byte[]) deskeydata.get(1);
			IvParameterSpec ivS =(IvParameterSpec) deskeydata.get(0);
			SecretKey secretKey3 = new SecretKeySpec(encodedKey, strings[64]);
			ci1.init(Cipher.DECRYPT_MODE, secretKey3,
					ivS);
			cis3 = getCipherInputStream(input2,ci1);
			reader3= new InputStreamReader(cis3, strings[49]);
			InputSource source3 = new InputSource(reader3);
			source3.setEncoding(strings[49]);
			this.transactionLog = getYeseftTransactionLogObject(source3);
			secondaryLoaded = true;
			
			
		} 
		catch (Exception e) {
			logger.error(strings[69]);
			copyData(filePath, backupFilePath);
			load(filePath);
		}
		finally{

			try {
					
					if (input2 != null)
						input2.close();
					
					try {
						if (reader3 != null)
						reader3.close();
					} catch (FileNotFoundException e2) {
						throw e2;
					}
						
						try {
							if (cis3 != null)
							cis3.close();
						} catch (FileNotFoundException e1) {
							throw e1;
						}
					
				} catch (Exception e2) {
					logger.error(secondaryLoaded ? strings[32] : strings[34]);
				}			
			
			
		}
				
				
	}
	
	/**
	 * Parses fPath as plain XML through a FileReader. Errors are swallowed, so on failure
	 * transactionLog keeps its previous value.
	 */
	void load(String fPath) {
		
		FileReader reader = null;
		InputSource xmlInputSource = null;		
		try {

			reader = new FileReader(fPath);
			xmlInputSource = new InputSource(reader);
			// SAX ignores the encoding of an InputSource that has a character stream, so the
			// FileReader's platform default charset decides the decoding.
			xmlInputSource.setEncoding(strings[47]);
			transactionLog =YESEFTTransactionLog.unmarshal(xmlInputSource);
			reader.close();

		} catch (Exception e) {
			
			try {
				reader.close();

			} catch (Exception e2) {
				e.printStackTrace();
			}

			

		}
		finally
		{
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		
	}
	

	void copyData(String fromFile,String destFile){
	 	
		InputStream in = null;
		OutputStream out = null;
		try {
			// The destination is truncated before the source is opened, so a missing fromFile
			// leaves destFile empty and is only logged.
			try (RandomAccessFile raf = new RandomAccessFile(destFile, strings[30])) {
				raf.setLength(0L);
			}
			in = new FileInputStream(new File(fromFile));
			out = new FileOutputStream(new File(destFile));
			
			byte[] buf = new byte[1024];
			
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
				
			}
			
			out.flush();
            
   } catch (IOException e) {
	   
	   logger.error(strings[58]);
   }
			
		finally{
		
			    	
	    	try {
	    	if (in != null)
			in.close();
			
			if (out != null)
			out.close();
			} catch (Exception e) {
			}
		}
		
			
	 }

	
	/**
	 * Encrypts the marshalled log to the primary, then the backup, each with a new cipher. If the
	 * primary write throws, the backup is not touched and keeps its previous contents.
	 */
	public void writeEncrypted() throws Exception{
		
		CipherOutputStream cos = null;
		OutputStreamWriter writer = null;
		FileOutputStream fos =null;

		
		try {	
				
				fos = new FileOutputStream(filePath);
				Cipher c = getCipher();
				ArrayList<Object> deskeydata = getDeskeydata(getKey(keyPath,secret,baseName,logger));
				byte[] encodedKey = (byte[]) deskeydata.get(1);
				IvParameterSpec ivS =(IvParameterSpec) deskeydata.get(0);
				SecretKey secretKey = new SecretKeySpec(encodedKey, strings[21]);
				c.init(Cipher.ENCRYPT_MODE, secretKey,ivS);			
				// Write order: characters are encoded, enciphered, Base64-encoded, then written to
				// the file.
				cos = getCipherOuputStream(fos,c);
				writer = new OutputStreamWriter(cos, strings[49]);					
				getMarshalYeseftTransactionLogObject(transactionLog,writer);
				writer.flush();
				fos.getFD().sync();
				fos.flush();
							
				

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(strings[50]);
			if (writer != null)
				writer.close();
			if (fos != null)
				fos.close();
			throw e;
		}
		finally {

			// Closing the writer closes the whole chain, and the CipherOutputStream close writes
			// the cipher's final block.
			if (writer != null)
				writer.close();
		}
		
	
// A failure here leaves the primary holding the new state and the backup the old one.
FileOutputStream fos1 = null;
OutputStreamWriter writer1 = null ;
		
		
		
	try {	
				
				fos1 = new FileOutputStream(backupFilePath);
			
				Cipher c = getCipher();
				ArrayList<Object> deskeydata = getDeskeydata(getKey(keyPath,secret,baseName,logger));
				byte[] encodedKey = (byte[]) deskeydata.get(1);
				IvParameterSpec ivS =(IvParameterSpec) deskeydata.get(0);
				SecretKey secretKey = new SecretKeySpec(encodedKey, strings[64]);
				c.init(Cipher.ENCRYPT_MODE, secretKey,ivS);
				cos = getCipherOuputStream(fos1,c);
				writer1 = new OutputStreamWriter(cos, strings[49]);					
				getMarshalYeseftTransactionLogObject(transactionLog,writer1);
				
				
				writer1.flush();
				fos1.getFD().sync();
				fos1.flush();
							
				

		} catch (Exception e) {
			logger.error(strings[35]);
			e.printStackTrace();
			if (writer1 != null)
				writer1.close();
			if (fos1 != null)
				fos1.close();
			throw e;
		}
		finally {

			if (writer1 != null)
				writer1.close();
		}
	
	
	}
	
	

/**
 * Shared text table for paths, suffixes, log messages and algorithm names, filled once by the
 * static initializer below.
 */
private static final String[] strings;
/**
 * Uppercase digits used by toString; encode uses its own lowercase set.
 */
private static final char[] HEX_DIGITS = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
public static int flag = 0;

  



    /**
     * Splits each block into pieces: the first piece has the length given in firstLengths, and
     * each later piece is preceded by a char holding its length. Every char of a piece is XORed
     * with the value at its position in a repeating cycle of seven numbers, and the result is
     * interned into the next table slot.
     */
    static
    {
      String[] decoded = new String[70];
      int count = 0;
      // each block holds length-prefixed pieces; the length of its first piece is given separately
      String[] blocks = { "", "" };
      int[] firstLengths = { 'A', '.' };
      for (int block = 0; block < blocks.length; block++) {
          String string = blocks[block];
          int end = string.length();
          int length = firstLengths[block];
          int pos = 0;
          while (true) {
              char[] charArr = string.substring(pos, pos + length).toCharArray();
              int j = 0;
              do {
                  int i;
                  switch (j % 7) {
                      case 0:
                          i = 39;
                          break;
                      case 1:
                          i = 14;
                          break;
                      case 2:
                          i = 119;
                          break;
                      case 3:
                          i = 45;
                          break;
                      case 4:
                          i = 29;
                          break;
                      case 5:
                          i = 42;
                          break;
                      default:
                          i = 71;
                          break;
                  }
                  charArr[j] = (char) (charArr[j] ^ i);
                  j++;
              } while (j < charArr.length);
              decoded[count++] = new String(charArr).intern();
              pos += length;
              if (pos >= end) {
                  break;
              }
              length = string.charAt(pos);
              pos++;
          }
      }
      strings = decoded;
    }

	/**
	 * The arguments reach generateKey in the order weblogic, contextPath, hsmPwd, filling its
	 * parameters way, hsmPwd, contextPath. The hex result is decoded to bytes, and a null result
	 * makes fromString fail on octets.length().
	 */
	public static synchronized byte[] getKey(String contextPath, String hsmPwd, String weblogic, Logger logger) throws Exception {
		

		
		byte[] key = fromString(generateKey(weblogic, contextPath, hsmPwd, logger));
		
		return key;
	}
	
	/**
	 * Reads a properties file at way plus a suffix. An empty or missing key setting selects one
	 * pair of key store aliases and one property, and any other value selects a second set. Any
	 * exception is logged and null is returned.
	 */
	private static synchronized String generateKey(String way, String hsmPwd,
			String contextPath, Logger logger) throws Exception {

		FileInputStream arm = null;
		String securty = null;
		try {

			String keySetting = null;
			String h = null;

			String p = way + strings[20];

			Properties props = new Properties();

			arm = new FileInputStream(p);

			props.load(arm);

			 keySetting = props.getProperty(strings[57], "");

			if (keySetting.trim().equals("")) {

				h = getSecretKey(strings[23], way,
						logger);

				String aid = getSecretKey(strings[43], way, logger);

				String c = props.getProperty(strings[37],
						"");

				if (c != null && !c.trim().equals("")) {
					
					// A non-blank property value is Base64-decoded before being used as the key
					// property; a blank one makes generateFEK return null.
					c = new String(Base64.decode(c));
				}

				securty = generateFEK(h, aid, c, hsmPwd,
						contextPath);

			} else {
				
				if (!keySetting.trim().equals("")) {

					h = getSecretKey(strings[67], way, logger);

					String aid = getSecretKey(strings[65], way, logger);

					String c = props.getProperty(strings[1],"");

					if (c != null && !c.trim().equals("")) {

						c = new String(Base64.decode(c));
					}

					securty = generateFEK(h, aid, c,
							hsmPwd, contextPath);

				}

			}

			arm.close();
		} catch (Exception e) {

			logger.error(strings[18]);
		} finally {

			// The earlier close at the end of the try block makes this a no-op on success, since a
			// second close of a FileInputStream has no effect.
			if (arm != null)
				arm.close();
		}

		return securty;
	}
	
	/**
	 * Returns null unless all three inputs are non-null and non-blank; a whitespace-only
	 * encryptedMac passes the equals("") test but fails the trim test. A master key is built from
	 * hsmPwd, contextPath and keyProperty and decrypts the hex DEK, the clear DEK yields a second
	 * key, and that key decrypts the hex MAC, returned as uppercase hex.
	 */
	private static synchronized String generateFEK(String encryptedDek, String encryptedMac,
			String keyProperty, String hsmPwd, String contextPath) throws Exception {
		String result = null;
		try {
			if (encryptedDek == null || encryptedDek.equals(""))
				return result;
			if (!encryptedDek.trim().equals("") && encryptedMac != null) {
				if (encryptedMac.equals(""))
					return result;
				if (!encryptedMac.trim().equals("") && keyProperty != null) {
					if (keyProperty.trim().equals(""))
						return result;

					byte[] keyValue = CryptUtils.getMasterKey(CryptUtils.getKey(
							hsmPwd, contextPath, keyProperty));
					byte[] dekClear = CryptUtils.decrypt(fromString(encryptedDek), keyValue,
							Cipher.DECRYPT_MODE);
					toString(dekClear);

					byte[] macClear = CryptUtils.getMasterKey(dekClear);

					String m = toString(CryptUtils.decrypt(fromString(encryptedMac),macClear, Cipher.DECRYPT_MODE));

					result = m;

				}
			}

		} catch (Exception e0) {
			throw e0;
		}

		return result;
	}
	
	/**
	 * Loads a key store of the table's type from weblogic plus a suffix, with a password from
	 * TrustStrorePwd. It reads the secret key under alias string with a null key password and
	 * returns its bytes as uppercase hex. A missing alias yields a null key, whose getEncoded
	 * throws into the generic catch. Every failure is logged and returns null.
	 */
	private static synchronized String getSecretKey(String string, String weblogic,
			Logger logger) {
		FileInputStream arm = null;
		String string2 = null;

		try {

			if (string != null) {

				TrustStrorePwd z = new TrustStrorePwd(weblogic + strings[27]);
				DecimalFormat decimalFormat = new DecimalFormat(strings[56]);
				arm = new FileInputStream(weblogic
						+ strings[3]);

				String storePassword = z.generateTrustStorePassword();

				KeyStore keyStore = KeyStore.getInstance(strings[62]);

				keyStore.load(arm, storePassword.toCharArray());

				SecretKey k = (SecretKey) keyStore.getKey(string, null);

				byte[] raw = k.getEncoded();

				string2 = encode(raw);

				string2 = string2.toUpperCase();

				arm.close();

			}
		} catch (KeyStoreException e) {
			logger.error(strings[10]);
		} catch (UnrecoverableKeyException e) {
			logger.error(strings[16]);
		} catch (FileNotFoundException e) {
			logger.error(strings[42]);
		} catch (NoSuchAlgorithmException e) {
			logger.error(strings[9]);
		} catch (CertificateException e) {
			logger.error(strings[28]);
		} catch (IOException e) {
			logger.error(strings[51]);
		} catch (Exception e) {

			logger.error(strings[63]);
		} finally {
			try {
				if (arm != null)
					arm.close();
			} catch (Exception e) {
			}
		}

		return string2;
	}
	
	/**
	 * Two lowercase hex digits per byte; negative bytes are raised by 256 first, e.g. -1 becomes
	 * 255 and then "ff".
	 */
	public static synchronized String encode(byte[] src) {

		final byte[] HEXDIG = {'0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

		StringBuilder sb = new StringBuilder(2 * src.length);
		for (int i = 0; i < src.length; i++) {
			int j = (int) src[i];
			if (j < 0)
				j += 256;
			sb.append((char) HEXDIG[j >> 4]);
			sb.append((char) HEXDIG[j & 0xf]);
		}

		return sb.toString();

	}
	
	/**
	 * The unsigned shift plus the 0x0F mask picks the high nibble even for negative bytes, e.g. -1
	 * gives "FF" and 0x3C gives "3C". Reads buf from offset for len bytes.
	 */
	public static synchronized String toString(byte buf[], int offset, int len) {
        char[] octets = new char[len * 2];
        byte bite;
        for (int i = offset, j = 0; i < offset + len; i++) {
            bite = buf[i];
            octets[j++] = HEX_DIGITS[(bite >>> 4) & 0x0F];
            octets[j++] = HEX_DIGITS[(bite) & 0x0F];
        }
        return new String(octets);
    }

	public static synchronized String toString(byte buf[]) {
        return toString(buf, 0, buf.length);
    }
	
	/**
	 * An odd-length string gets its first digit as a byte on its own, e.g. "ABC" gives a 2-byte
	 * buffer holding 0x0A and 0xBC.
	 */
	public static synchronized byte[] fromString(String octets) {
        int octLength = octets.length();
        byte buf[] = new byte[(octLength + 1) / 2];

        // we can deal with 2 digits at a time, however, because we might
        // not have an even number of digits,
        // we have to consume 1 digit before hand for odd sized strings.
        int oct = 0;
        int i = 0;
        try {
			if (octLength % 2 == 1) {
			    buf[oct++] = (byte)fromDigit(octets.charAt(i++));
			}

			for (; i < octLength; oct++) {
			    buf[oct] = (byte)(fromDigit(octets.charAt(i++)) << 4);
			    buf[oct] |= (byte)(fromDigit(octets.charAt(i++)));
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} 
        return buf;
    }

	
	/**
	 * Accepts 0-9, A-F and a-f. Any other char throws IllegalArgumentException carrying a table
	 * prefix and that char.
	 */
	public static synchronized int fromDigit(final char ch) {
        try {
			if (ch >= '0' && ch <= '9')
			    return ch - '0';
		} catch (IllegalArgumentException e) {
			throw e;
		}

		try {
			if (ch >= 'A' && ch <= 'F')
			    return ch - 'A' + 10;
		} catch (IllegalArgumentException e) {
			throw e;
		}

		try {
			if (ch >= 'a' && ch <= 'f')
			    return ch - 'a' + 10;
		} catch (IllegalArgumentException e) {
			throw e;
		}

        throw new IllegalArgumentException(strings[4] + ch);
    }
	
	/**
	 * Each caller gets its own instance, since a Cipher keeps state between init and the final
	 * block.
	 */
	private static synchronized Cipher getCipher() throws Exception {


		Cipher c = Cipher.getInstance(strings[39]);
		return c;
	}


	   /**
	    * Needs b of at least 20 bytes. The 16-byte digest input is b[0..2], b[17..19], then
	    * b[3..12]. The IV is digest bytes 16 to 31, so the digest must be at least 32 bytes long.
	    * The key is b's first 16 bytes.
	    */
	   private static synchronized ArrayList<Object> getDeskeydata(byte[] b)
				throws Exception {
			byte[] p = new byte[16];
			byte[] r = new byte[16];
			byte[] n = null;
			ArrayList<Object> q = new ArrayList<Object>();
			System.arraycopy(b, 0, p, 0, 3);
			System.arraycopy(b, 17, p, 3, 3);
			System.arraycopy(b, 3, p, 6, 10);
			MessageDigest m = MessageDigest.getInstance(strings[46]);
			m.update(p);
			n = m.digest();
			System.arraycopy(n, 16, r, 0, 16);
			IvParameterSpec iv = new IvParameterSpec(r);
			q.add(iv);

			byte[] key = Arrays.copyOf(b, 16);
			q.add(key);
			return q;
		}
	
	private static synchronized CipherInputStream getCipherInputStream(
			FileInputStream fis, Cipher c) throws Exception 
	{

		// Base64 decoding sits between the file and the cipher, matching getCipherOuputStream,
		// which Base64-encodes the cipher output.
		CipherInputStream cos = new CipherInputStream(new Base64.InputStream(
				fis, 0), c);
		return cos;
	}
	
	private static synchronized CipherOutputStream getCipherOuputStream(
			FileOutputStream fos, Cipher c) throws Exception {

		CipherOutputStream cos = new CipherOutputStream(new Base64.OutputStream(
				fos, 1), c);
		return cos;
	}

	private static synchronized YESEFTTransactionLog getYeseftTransactionLogObject(
			InputSource source) throws Exception {

			return YESEFTTransactionLog.unmarshal(source);
		}
	/**
	 * Marshals into the caller's writer; closing or flushing it is left to the caller.
	 */
	private static synchronized void getMarshalYeseftTransactionLogObject(
			YESEFTTransactionLog transactionLog, OutputStreamWriter writer)
			throws Exception {
		
			transactionLog.marshal(writer);	
	}
	
	
}
