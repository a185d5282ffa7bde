/*
 * Keeps four settings as records 1 to 4 of one record store, opening the store on each read or
 * write and closing it after a successful one. openStore creates and seeds the store on first use,
 * so the record IDs that readRecord and writeRecord take already exist.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * this class provide operations for saving and loading game settings 
 * in RMS 
 */
public final class SettingsStore {

	private String rmsName;

	/**
	 * constructor
	 *
	 */
	public SettingsStore(String rmsName) {
		this.rmsName = rmsName;
	}
	
	/**
	 * open for later read/write
	 */
	private final RecordStore openStore() {
		
		boolean isExist =false;
		
		RecordStore recordStore = null;
		
		String[] names = RecordStore.listRecordStores();

		if (names != null){
			for ( int i=0; i<names.length;i++){
				if (names[i].equals(rmsName)){
					isExist = true;
					break;
				}
			}
		}
		
		// 打开记录存储
		try {
			// The create flag is set only when listRecordStores did not list the name, and only
			// then are defaults added; in a new store RMS numbers the four records 1 to 4 in the
			// order they are added.
			recordStore = RecordStore.openRecordStore(rmsName, !isExist);
		} catch (RecordStoreException rmsE) {

		}
		
		// 初始化记忆数据
		if (!isExist){
	
			byte [] data1 = "00000".getBytes();
			byte [] data2 = "0".getBytes();
			byte [] data3 = "0".getBytes();
			byte [] data4 = "203.0.113.79".getBytes();
			try {
				
				recordStore.addRecord(data1, 0, data1.length);
				recordStore.addRecord(data2, 0, data2.length); //级别
				recordStore.addRecord(data3, 0, data3.length); //性别
				recordStore.addRecord(data4, 0, data4.length); //IP地址
			}
			catch (Exception e) {	
			}
		}
		
		return recordStore;
	}

	public final String readRecord(int key) { 
		
		
		String value = "0";
		byte[] data = null;
		
		RecordStore recordStore = openStore();
		
		try {
			
			data =  recordStore.getRecord(key);
			
			value = new String(data);
			
			recordStore.closeRecordStore();
		} catch (Exception e) {
			
			System.out.print(e.toString());
		}
		
		return value;
	}
	
	// 2内容是级别,3内容是性别,4内容是IP地址
	public final void writeRecord(byte key,String value) {

		// 更新IP地址
		if (key == 4){
			
			String str ="";
			
			str+= Integer.parseInt(value.substring(0, 3));
			
			str+= ".";
			
			str+= Integer.parseInt(value.substring(4, 7));
			
			str+= ".";
			
			str+= Integer.parseInt(value.substring(8, 11));
			
			str+= ".";
			
			str+= Integer.parseInt(value.substring(12, 15));
			
			value = str;
		}
		
		byte[] data = value.getBytes();
		
		RecordStore recordStore = openStore();
		
		try {
			
			recordStore.setRecord(key, data, 0, data.length);
					
			recordStore.closeRecordStore();
			
		} catch (Exception e) {
	
		}

	}


}
