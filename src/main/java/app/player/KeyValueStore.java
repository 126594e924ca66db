/*
 * Stores typed settings in three parallel vectors, where index i of keys, types and values forms
 * one entry, and serializes them as length-prefixed text. Each field is written as its length, a
 * space, the text and a space, so key "a", type "int" and value "5" become "1 a 3 int 1 5 ", and
 * parse reads such text back.
 */
package app.player;

import java.util.Vector;

public class KeyValueStore {
	public Vector<String> keys, values, types;
	
	{
		keys = new Vector<>();
		types = new Vector<>();
		values = new Vector<>();
	}
	
	public static String[] parseEntry(String code) {
		if(code==null) return null;
		if(code.length()==0) return null;
		
		// The length prefix ends at the first space, and the text after it is taken by count, so a
		// field may itself contain spaces.
		final int pos = code.indexOf(' ');
		
		if(pos == -1) return null;
		
		String lenCode = code.substring(0, pos);
		int len;
		
		try {
			len = Integer.parseInt(lenCode);
		}
		catch(NumberFormatException ex) {
			ex.printStackTrace(System.err);
			return null;
		}
		
		// Text cut short, inside the entry or before its trailing space, returns null.
		if(pos+2+len > code.length()) return null;
		
		String[] s = new String[2];
		
		// For "1 a 3 int 1 5 ", pos is 1 and len is 1, giving "a" and the rest "3 int 1 5 "; the
		// character after the field is skipped.
		s[0] = code.substring(pos+1, pos+1+len);
		s[1] = code.substring(pos+2+len);
		return s;
	}
	
	public static KeyValueStore parse(String code) {
		KeyValueStore kvs = new KeyValueStore();
		String[] entry;
		
		while(true) {
			entry = parseEntry(code);
			if(entry==null) break;
			kvs.keys.add(entry[0]);
			entry = parseEntry(entry[1]);
			// An incomplete entry at the end is dropped by removing its partial key and type,
			// which keeps the three vectors the same length.
			if(entry==null) {
				kvs.keys.remove(kvs.keys.size()-1);
				break;
			}
			kvs.types.add(entry[0]);
			entry = parseEntry(entry[1]);
			if(entry==null) {
				kvs.keys.remove(kvs.keys.size()-1);
				kvs.types.remove(kvs.types.size()-1);
				break;
			}
			kvs.values.add(entry[0]);
			code = entry[1];
		}
		
		return kvs;
	}
	
	public int getInt(String key, int defaultValue) {
		for(int i=0, n=keys.size(); i<n; ++i) {
			// Lookups scan in order and use the first match.
			if(key.equals(keys.elementAt(i))) {
				String value = values.elementAt(i);
				try {
					return Integer.parseInt(value);
				}
				catch(NumberFormatException ex) {
					ex.printStackTrace(System.err);
					return defaultValue;
				}
			}
		}
		return defaultValue;
	}
	
	public String getString(String key, String defaultValue) {
		for(int i=0, n=keys.size(); i<n; ++i) {
			if(key.equals(keys.elementAt(i))) return values.elementAt(i);
		}
		
		return defaultValue;
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		for(int i=0, n=keys.size(); i<n; ++i) {
			if(key.equals(keys.elementAt(i))) {
				// Unlike getInt, a stored value that isn't "true" gives false rather than the
				// default.
				return Boolean.parseBoolean(values.elementAt(i));
			}
		}
		return defaultValue;
	}
	
	public void putInt(String key, int value) {
		for(int i=0, n=keys.size(); i<n; ++i) {
			if(key.equals(keys.elementAt(i))) {
				// An existing key is overwritten in place, type included, so keys added only
				// through the put methods stay unique.
				types.set(i, "int");
				values.set(i, "" + value);
				return;
			}
		}
		
		keys.add(key);
		types.add("int");
		values.add("" + value);
	}
	
	public void putString(String key, String value) {
		for(int i=0, n=keys.size(); i<n; ++i) {
			if(key.equals(keys.elementAt(i))) {
				types.set(i, "String");
				values.set(i, value);
				return;
			}
		}
		
		keys.add(key);
		types.add("String");
		values.add(value);
	}
	
	public void putBoolean(String key, boolean value) {
		for(int i=0, n=keys.size(); i<n; ++i) {
			if(key.equals(keys.elementAt(i))) {
				types.set(i, "boolean");
				values.set(i, "" + value);
				return;
			}
		}
		
		keys.add(key);
		types.add("boolean");
		values.add("" + value);
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		for(int i=0, n=keys.size(); i<n; ++i) {
			String key = keys.elementAt(i);
			String type = types.elementAt(i);
			String value = values.elementAt(i);
			
			// Entries with a null part, such as a null string stored by putString, are left out.
			if(key==null || type==null || value==null) continue;
			
			sb.append(key.length());
			sb.append(' ');
			sb.append(key);
			sb.append(' ');
			sb.append(type.length());
			sb.append(' ');
			sb.append(type);
			sb.append(' ');
			sb.append(value.length());
			sb.append(' ');
			sb.append(value);
			sb.append(' ');
		}
		
		return sb.toString();
	}
}
