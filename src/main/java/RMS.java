import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// the game's kept values, one "key=value" record each in one RecordStore
public class RMS {
	private static final String STORE = "HugoInTheSnow";
	private static Hashtable values;
	private static Hashtable recordIds;

	private static void load() {
		if (values!=null)
			return;
		values = new Hashtable();
		recordIds = new Hashtable();
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				String s = new String(rs.getRecord(id), "UTF-8");
				int i = s.indexOf('=');
				values.put(s.substring(0, i), s.substring(i+1));
				recordIds.put(s.substring(0, i), new Integer(id));
			}
			rs.closeRecordStore();
		} catch (Exception e) { e.printStackTrace(); }
	}

	// null for a key never set
	public static String get(String key) {
		load();
		return (String) values.get(key);
	}

	// 0 for a key never set
	public static int getAsInteger(String key) {
		String s = get(key);
		return s==null ? 0 : Integer.parseInt(s);
	}

	// keeps the value, and writes it to the store at once
	public static void set(String key, String value) {
		load();
		values.put(key, value);
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			byte[] b = (key+"="+value).getBytes("UTF-8");
			Integer id = (Integer) recordIds.get(key);
			if (id==null)
				recordIds.put(key, new Integer(rs.addRecord(b, 0, b.length)));
			else
				rs.setRecord(id.intValue(), b, 0, b.length);
			rs.closeRecordStore();
		} catch (Exception e) { e.printStackTrace(); }
	}
}
