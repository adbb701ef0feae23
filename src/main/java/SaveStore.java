/*
 * Reads an int saved in a numbered RMS record, creating the store if needed. When the record id is
 * invalid, it adds a new record that holds the default value and returns that default. Values are
 * read with DataInputStream, so each record holds four big-endian bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore {
	private SaveStore() {
	}
	
	public static int readSavedInt(final String recordStoreName, final int recordId, final int defaultValue) throws RecordStoreException {
			
	    ByteArrayInputStream byteIn;
	    DataInputStream      dataIn;
	    int            value = defaultValue;
		
	    RecordStore    rs = RecordStore.openRecordStore(recordStoreName, true );
	    
	    try {
	    	byte[] data = rs.getRecord(recordId);
		    byteIn = new ByteArrayInputStream(data);
		    dataIn = new DataInputStream(byteIn);
			// An IOException, such as a record shorter than four bytes, leaves value at
			// defaultValue.
			value = dataIn.readInt();   /*Integer that was written to output stream*/
			dataIn.close();
		    byteIn.close();
	    } catch (InvalidRecordIDException e) {
	    	// stores the default value as a big-endian int
	    	byte[] data = new byte[4];
	    	for(int i = 0; i < data.length; i++)
			data[3 - i] = (byte) (defaultValue >> (i << 3));
	    	rs.addRecord(data, 0, data.length);
	    	return defaultValue;
	    } catch (IOException ioe) {
	    }
	   
	    
	    rs.closeRecordStore();	
	    return value;
	}
	
}
