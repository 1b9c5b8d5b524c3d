package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.xatmi.DtpBufferField;
import com.fenrenix.dtp.xatmi.DtpCharacterConverter;
import com.fenrenix.dtp.xatmi.DtpData;
import com.fenrenix.dtp.xatmi.DtpDataArray;
import com.fenrenix.dtp.xatmi.DtpDataFactory;
import com.fenrenix.dtp.xatmi.DtpField;
import com.fenrenix.dtp.xatmi.XatmiByteBuffer;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

import javax.resource.ResourceException;
import javax.resource.cci.MappedRecord;

/**
 * DtpMappedRecord implementation of the JCA cci <code>MappedRecord</code>.
 * <p>
 * DtpMappedRecord is a Map-based representation of a DTP record instance.
 * <p>
 * In the Map the key/value pair are defined as follows:
 * <ul>
 * <li>The key is a <code>DtpField</code> instance representing a field definition
 * in the view.
 * <li>The value is an array whose first element is the DTP data item created for
 * the field and whose following elements hold the field values.
 * </ul>
 * @see MappedRecord
 * @see DtpField
 * @see com.fenrenix.dtp.xatmi.DtpData
 * @see com.fenrenix.dtp.xatmi.DtpDataFactory
 */

public final class DtpMappedRecord extends DtpRecord implements MappedRecord {
	private static final String className = "DtpMappedRecord";

	/**
	 * Each key maps to an Object[] of length maxOccurrences+1. Slot 0 holds the DtpData item built
	 * for the field, and slots 1..maxOccurrences hold the value of each record occurrence. When a
	 * DtpDataArray entry is created, slot 1 holds a per-index Object[] sized by the field's
	 * getMaxOccurs. Iteration follows DtpFieldComparator order, which is also the order the buffer
	 * methods write and read fields.
	 */
	private TreeMap recordMap;
	private DtpBufferField genericField;
	private int recordLength;
	private static final int KEYS_COLLECTION = 1;
	private static final int VALUES_COLLECTION = 2;
	private static final int MAP_ENTRIES_COLLECTION = 3;
	
	/**
	 * This is the record occurrence slot that put(Object, Object) and get(Object) use.
	 */
	private static final int initOccurrence = 1;
	private boolean hasVaryingArray;

	private int bufferOffset;
	private boolean map2Object = false;
	private DtpDataFactory dataFactory;
	
	/**
	 * Constructor of DtpMappedRecord used when assigning a record name.
	 * 
	 * @param recordName name of the record that is being defined.
	 */
	DtpMappedRecord(String recordName) {
		super(recordName);
		// Every constructor orders keys with DtpFieldComparator and gives the record its own
		// DtpDataFactory. lastKey in the varying-array checks depends on that ordering.
		recordMap = new TreeMap(new DtpFieldComparator());
		dataFactory = new DtpDataFactory();
	}

	/**
	 * Constructor of DtpMappedRecord used when dynamically generating a MappedRecord
	 * instance for use in an input buffer.
	 * 
	 * @param recordName name of the record that is being defined.
	 * @param viewType An optional parameter (may be null).  Specifies the subtype of the 
	 *        desired DTP view to construct the input buffer.
	 * @throws ResourceException This exception occurs if a failure occurs to retrieve 
	 *         the view description information for the specified viewType.
	 */
	DtpMappedRecord(String recordName, String viewType) throws ResourceException {
		super(recordName, viewType);
		recordMap = new TreeMap(new DtpFieldComparator());
		dataFactory = new DtpDataFactory();
	}

	/**
	 * Constructor of DtpMappedRecord used to define a "defined group" (nested view).
	 *
	 * @param recordName name of the record that is being defined.
	 * @param minGroupOccurs minimum occurrence of the record that is being
	 *        defined.
	 * @param maxGroupOccurs maximum occurrence of the record that is being
	 *        defined.
	 */
	DtpMappedRecord(String recordName, int minGroupOccurs,
			int maxGroupOccurs) {
		super(recordName, minGroupOccurs, maxGroupOccurs);
		recordMap = new TreeMap(new DtpFieldComparator());
		dataFactory = new DtpDataFactory();
	}
	
	/**
	 * Constructor of DtpMappedRecord used when assigning a record name.
	 * 
	 * @param recordName name of the record that is being defined.
	 * @param minGroupOccurs minimum occurrence of the record that is being
	 *        defined.
	 * @param maxGroupOccurs maximum occurrence of the record that is being
	 *        defined.
	 * @param ra used for tracing purposes.
	 */
	DtpMappedRecord(String recordName, int minGroupOccurs,
			int maxGroupOccurs, DtpResourceAdapter ra) {
		super(recordName, minGroupOccurs, maxGroupOccurs);
		recordMap = new TreeMap(new DtpFieldComparator());
		dataFactory = new DtpDataFactory(ra);
		
		ra.traceFiner(className, "DtpMappedRecord", 
    			"Constructor for DtpMappedRecord");
	}

	/**
	 * Constructor of DtpMappedRecord used when using a minimum occurrence count
	 * and a maximum occurrence count.
	 * 
	 * @param recordName name of the record that is being defined.
	 * @param minGroupOccurs minimum occurrence of the record that is being
	 *        defined.
	 * @param maxGroupOccurs maximum occurrence of the record that is being
	 *        defined.
	 * @param viewType An optional parameter (may be null).  Specifies the subtype of the 
	 *        desired DTP view to construct the input buffer.
	 */
	DtpMappedRecord(String recordName, int minGroupOccurs,
		int maxGroupOccurs, String viewType) throws ResourceException {
		super(recordName, minGroupOccurs, maxGroupOccurs, viewType);
		recordMap = new TreeMap(new DtpFieldComparator());
		dataFactory = new DtpDataFactory();
	}
	
	/**
	 * Removes all of the mappings from this MappedRecord.
	 */
	public void clear() {
		// The length and varying-array flag are reset together with the map, so the next put
		// starts with no varying array recorded.
		recordLength = 0;
		hasVaryingArray = false;
		recordMap.clear();
	}

	/**
	 * Removes the mapping for the specified key from this MappedRecord.
	 * 
	 * @param key a key.
	 * 
	 * @return the previous value stored for this key, or null if the Map
	 *         contained no mapping for this key.
	 */
	public Object remove(Object key) {
		// A wrong key type is rejected before any change, so the flag stays untouched.
		if (!(key instanceof DtpField)) {
			throw new ClassCastException("key not a concrete " +
					"implementation of DtpField");
		}

		synchronized (recordMap) {
			// The record holds at most one varying array, so removing a varying-array key clears
			// the flag.
			if (((DtpField)key).isVaryingArray()) {
				hasVaryingArray = false;
			}
		}
		
		// this will remove the mapping for that key
		return recordMap.remove(key);
	}

	/**
	 * Returns true if this Map contains the specified value.
	 * <p>
	 * More formally, this method returns true if and only if this Map contains
	 * at least one mapping to a value v such that:
	 * 
	 * <pre>
	 *   (value == null ?
	 *       v == null : 
	 *       value.equals(v));
	 * </pre>
	 * 
	 * Note: This method iterates over the entire Map.
	 * 
	 * @param value value whose presence in this Map is to be tested.
	 * 
	 * @return true if this Map maps one or more keys to the specified value.
	 */
	public boolean containsValue(Object value) {
		// DtpIterator yields slot 1 of each storage array, so the test runs against stored values,
		// not the internal arrays. A null argument matches a null value.
		Iterator iterator =
			new DtpIterator(VALUES_COLLECTION, recordMap.values());

		while (iterator.hasNext()) {
			Object o = iterator.next();
			
			if (isEqual(value, o)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Associates the specified value with the given key in the underlying data
	 * storage mechanism of the MappedRecord.
	 * <p>
	 * If the underlying data storage mechanism previously contained a mapping
	 * for this MappedRecord's key, the old value is replaced.
	 * <p>
	 * The value is stored without selecting an occurrence index.
	 * 
	 * @param key key with which the specified value is to be associated.
	 * @param value value to be associated with the specified key.
	 * 
	 * @return previous value associated with specified key, or null if there
	 *         was no mapping for key. A null return can also indicate that
	 *         the MappedRecord previously associated null with the specified
	 *         key.
	 * @throws NullPointerException if the key is null
	 * @throws IllegalArgumentException if the value is not a valid type for
	 * 		this field  
	 */
	public Object put(Object key, Object value)
			throws NullPointerException, IllegalArgumentException {
		// This stores into record occurrence slot 1 without selecting a per-index position.
		return put(initOccurrence, key, value, false);
	}

	/**
	 * Gets the value associated with the given key.
	 * <p>
	 * The value is read without selecting an occurrence index.
	 * 
	 * @param key key in the this MappedRecord.
	 * 
	 * @return value associated with the given key or null if the key is not in
	 *         this MappedRecord.
	 */
	public Object get(Object key) {
		return get(initOccurrence, key, false);
	}

	/**
	 * Returns a collection view of the values contained in this Map.
	 * 
	 * @return a collection view of the values contained in this Map.
	 */
	public Collection values() {
		return new DtpCollection(VALUES_COLLECTION, recordMap.values())
		{
			/**
			 * Returns true if this collection contains the specified element.
			 * More formally, returns true if and only if this collection
			 * contains at least one element e such that 
			 * (o==null ? e==null : o.equals(e)).
			 * This implementation iterates over the collection looking for
			 * the specified element.
			 * 
			 * @param object object to be checked for containment in this collection.
			 * 
			 * @return true if this collection contains the specified element
			 */
			public boolean contains(Object object) {
				Iterator iterator = iterator();
				
				while (iterator.hasNext()) {
					Object o = iterator.next();
					
					if (isEqual(object, o)) {
						return true;
					}
				}
				
				return false;
			}
			
			/**
			 * Removes a single instance of the specified element from this
			 * collection, if it is present.
			 * More formally, removes an element e such that
			 * (o==null ? e==null : o.equals(e)), if the collection contains
			 * one or more such elements.
			 * Returns true if the collection contained the specified element
			 * (or equivalently, if the collection changed as a result of the call).
			 * This implementation iterates over the collection looking for the
			 * specified element. 
			 * If it finds the element, it removes the element from the
			 * collection using the iterator's remove method.
			 * 
			 * @param object element to be removed from this collection, if present.
			 * 
			 * @return true if this collection changed as a result of this call.
			 */
			public boolean remove(Object object) {
				Iterator iterator = iterator();
				
				while (iterator.hasNext()) {
					Object o = iterator.next();
					
					// The flag is rechecked after a removal through the iterator, as the removed
					// entry may have been the varying array.
					if (isEqual(object, o)) {
						iterator.remove();
						DtpMappedRecord.this.checkVaryingArrayPresence();
						
						return true;
					}
				}
				
				return false;
			}
		};
	}

	/**
	 * Returns a collection view of the keys contained in this Map.
	 * 
	 * @return a set view of the keys contained in this Map.
	 */
	public Set keySet() {
		return new DtpCollection(KEYS_COLLECTION, recordMap.keySet())
		{
			/**
			 * Returns true if this collection contains the specified element.
			 * 
			 * @param object object to be checked for containment in this collection.
			 * 
			 * @return true if the collection contains the specified element. 
			 */
			public boolean contains(Object object) {
				// Keys are not wrapped, so the raw key set serves directly. A removal goes through
				// TreeMap's key set and drops the whole mapping.
				return collection.contains(object);
			}
			
			/**
			 * Removes a single instance of the specified element from this
			 * collection, if it is present.
			 * Returns true if the collection contained the specified element
			 * (or equivalently, if the collection changed as a result of the call).
			 * 
			 * @param object element to be removed from this collection, if present.
			 * 
			 * @return true if this collection changed as a result of this call.
			 */
			public boolean remove(Object object) {
				boolean result = collection.remove(object);
				
				DtpMappedRecord.this.checkVaryingArrayPresence();
				
				return result;
			}
			
			/**
			 * Returns an array containing all of the elements in this set.
			 * 
			 * @return the array containing all of the elements in this set.
			 */
			public Object[] toArray() {
				return collection.toArray();
			}
			
			/**
			 * Returns an array containing all of the elements in this set.
			 * If the set fits in the specified array, it is returned therein. 
			 * Otherwise, a new array is allocated with the runtime type of the
			 * specified array and the size of this set.
			 * 
			 * @param a the array into which the elements of the set are to be stored,
			 * if it is big enough; otherwise, a new array of the same runtime type
			 * is allocated for this purpose. 
			 * 
			 * @return an array containing the elements of the set. 
			 */
			public Object[] toArray(Object[] a) {
				return collection.toArray(a);
			}
		};
	}

	/**
	 * Returns a collection view of the entries contained in this Map.
	 * <p>
	 * Each element in the returned set is a <code>Map.Entry</code>.
	 * 
	 * @return a set view of the mappings contained in this map.
	 */
	public Set entrySet() {
		return new DtpCollection(MAP_ENTRIES_COLLECTION,
				recordMap.entrySet()) {
			/**
			 * Removes a single instance of the specified element from this
			 * collection, if it is present.
			 * Returns true if the collection contained the specified element
			 * (or equivalently, if the collection changed as a result of the call).
			 * 
			 * @param object object to be removed from this collection, if present.
			 *
			 * @return true if this collection changed as a result of this call.
			 */
			public boolean remove(Object object) {
				if (object == null) {
					return false;
				}
				
				// Entries handed out by this view are DtpMapEntry wrappers. Unwrapping lets
				// TreeMap's entry set match its own entry, whose value is the storage array. Null
				// gets false without reaching the raw set.
				if (object instanceof DtpMapEntry) {
					object = ((DtpMapEntry)object).getMapEntry();
				}
				
				boolean result = collection.remove(object);
				
				DtpMappedRecord.this.checkVaryingArrayPresence();
				
				return result;
			}
							
			/**
			 * returns true if this collection contains the specified element.
			 * 
			 * @param object object to be checked for containment in this collection.
			 * 
			 * @return true if this collection contains the specified element.
			 */
			public boolean contains(Object object) {
				if (object == null) {
					return false;
				}
				
				// This applies the same unwrapping as remove, so a wrapper handed out by iteration
				// is found.
				if (object instanceof DtpMapEntry) {
					object = ((DtpMapEntry)object).getMapEntry();
				}
				
				return collection.contains(object);
			}
		};
	}

	/**
	 * Not supported for DtpMappedRecord.
	 * 
	 * @param map mappings to be stored in this Map.
	 * @throws UnsupportedOperationException always.
	 */
	public void putAll(Map map) throws UnsupportedOperationException {
		// Each value must pass through put to get its storage array and data item, so bulk copying
		// is refused.
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns true if this Map contains a mapping for the specified key.
	 * 
	 * @param key key whose presence in this Map is to be tested.
	 * 
	 * @return true if this Map contains a mapping for the specified key.
	 */
	public boolean containsKey(Object key) {
		return recordMap.containsKey(key);
	}

	/**
	 * Returns true if this Map contains no key-value mappings.
	 * 
	 * @return true if this Map contains no key-value mappings.
	 */
	public boolean isEmpty() {
		return recordMap.isEmpty();
	}

	/**
	 * Returns the number of key-value mappings in this Map.
	 * 
	 * @return the number of key-value mappings in this Map.
	 */
	public int size() {
		return recordMap.size();
	}

	/**
	 * Returns a copy of this MappedRecord instance.
	 * <p>
	 * The record map is copied shallowly, so the stored value arrays are
	 * shared with the original instance.
	 * 
	 * @return the cloned MappedRecord object.
	 * @throws CloneNotSupportedException <code>throws</code> if clone is not supported.
	 */
	public Object clone() throws CloneNotSupportedException {
		// TreeMap.clone copies only the map structure; the storage arrays it refers to are those
		// of this record. The clone gets its own DtpDataFactory, so its lengths are tracked apart
		// from this record.
		DtpMappedRecord mappedRecord = (DtpMappedRecord)super.clone();
		
		// get a copy of the recordMap
		mappedRecord.recordMap = (TreeMap)this.recordMap.clone();
		// create a new dataFactory for the cloned record
		mappedRecord.dataFactory = new DtpDataFactory(ra);
		
		// clear all the cloned mappedRecord settings
		mappedRecord.clearRecordProperties();
			
		return (Object)mappedRecord;
	}

	/**
	 * Associates the specified value with the given key in the underlying data
	 * storage mechanism of the MappedRecord.
	 * <p>
	 * If the underlying data storage mechanism previously contained a mapping
	 * for this MappedRecord's key, the old value is replaced.
	 * 
	 * @param occurrence occurrence of the field definition.
	 * @param key key with which the specified value is to be associated.
	 * @param value value to be associated with the specified key.
	 * 
	 * @return previous value associated with specified key, or null if there
	 *         was no mapping for key. A null return can also indicate that
	 *         the MappedRecord previously associated null with the specified
	 *         key.
	 * @throws NullPointerException <code>throws</code> if the key is null
	 * @throws IllegalArgumentException <code>throws</code> if the occurrence is negative if
	 * 		   the key is not an instance of a DtpField if
	 * 		   the value is not a valid type and length for this field
	 */
	public Object put(int occurrence, Object key, Object value)
			throws NullPointerException, IllegalArgumentException {
		return put(occurrence, key, value, true);
	}

	/**
	 * this is the actual put method that handles the logic for putting
	 * the mapped data into the internal mapped records
	 * 
	 * @param occurrence the occurrence value to be inputed
	 * @param key the key field
	 * @param value the mapped data presented by the user 
	 * @param putByIndex determines if the value is stored at the given occurrence index
	 * @return Object the previous value or null if this is the first time
	 * @throws NullPointerException <code>throws</code> if key is null
	 * @throws IllegalArgumentException <code>throws</code> if the occurrence value is not 
	 * 			valid, if the key is not an instance of a DtpField
	 * 			if the value is not a valid type and length of this field
	 */
	private Object put(int occurrence, Object key, Object value,
			boolean putByIndex) throws NullPointerException,
			IllegalArgumentException {
		Object key_obj = null;
		Object[] valArray = null;
		DtpData valueObject = null;
		DtpField dtpField = null;
		Object oldValue = null;
		Object[] val_obj = null;
		int valArrayLen = 1;

		// Checks run in this order: negative occurrence, null key, then a non-DtpField key. That
		// last case raises IllegalArgumentException here, while get and remove raise
		// ClassCastException.
		if (occurrence < 0) {
			throw new IllegalArgumentException("Negative occurrence value: " + occurrence);
		}
		
		if (key == null) {
			throw new NullPointerException("Null keys not accepted");
		}

		if (!(key instanceof DtpField)) {
			throw new IllegalArgumentException("key is not a concrete " +
					"implementation of DtpField");
		}

		// get the stored array that holds the data item and its values
		key_obj = recordMap.get(key);

		if (key_obj != null) {
			// key is present in the map so get field and oldValue values
			valArray = (Object[]) key_obj;
			valueObject = (DtpData) valArray[0];
			dtpField = (valueObject == null) ? null : valueObject.getField();
			// With putByIndex on an array field the previous value comes from the per-index
			// array; otherwise it comes from record occurrence slot 1.
			if (putByIndex && (valueObject instanceof DtpDataArray)) {
				val_obj = (Object[]) valArray[1];
				if (occurrence < val_obj.length) {
					oldValue = val_obj[occurrence];
				}
			} else {
				oldValue = valArray[1];
			}
		}
		
		if (dtpField == null) {
			// no field found. will create a new entry
			valArray = new Object[maxOccurrences+1];
			DtpField tmpClientField = null;
			try {
				// get new dup Fld for the data item created in the map
				tmpClientField = (DtpField)((DtpField)key).clone();
			}
			catch (CloneNotSupportedException cnse) {
				System.out.println("DtpMappedRecord.put(3):"+
				                    "  Clone not supported.");
			}

			valueObject = dataFactory.createDtpDataObject(tmpClientField, value);
			
			// The varying-array rules are checked before the entry is inserted. A rejected field
			// leaves the map unchanged, and lastKey still refers to the previous last field.
			checkVaryingArray(tmpClientField);
			
			valArray[0] = valueObject;
			
			if (valueObject instanceof DtpDataArray) {
				// array case
				val_obj = (Object[]) valArray[1];
				valArrayLen = tmpClientField.getMaxOccurs();
				// Per-index occurrences are 0-based and checked against the field's getMaxOccurs,
				// not maxOccurrences. For maxOccurs 5, indexes 0..4 are accepted and 5 is
				// rejected. The check also runs for a plain put, which passes occurrence 1.
				if (occurrence > valArrayLen-1) {
					throw new IllegalArgumentException("occurrence value ["+occurrence+
							"] greater than the field max occurrence value"+ 
							" ["+valArrayLen+"]"); 
				}
				if (val_obj == null) {
					val_obj = new Object[valArrayLen];
				}
				if (putByIndex) {
					val_obj[occurrence] = value;
				} else if (value instanceof Object[]) {
					// A plain put stores the supplied array, as it does for an existing entry.
					val_obj = (Object[]) value;
				}
				valArray[1] = val_obj;
			}
			else {
				valArray[1] = value;
			}
			
			// valArray = { data item, values }
			recordMap.put(key, valArray);
		}
		else {
			// On an existing array entry, the bound is the length of the stored per-index array.
			// Only that index is replaced; the other indexes keep their values.
			if ((valueObject instanceof DtpDataArray) && putByIndex) {
				val_obj = (Object[]) valArray[1];
				valArrayLen = val_obj.length;
				if (occurrence > (valArrayLen-1)) {
					throw new IllegalArgumentException("occurrence value ["+occurrence+
							"] greated than max occurrence value" + 
							" ["+valArrayLen+"]");
				}
				val_obj[occurrence] = value;
				valArray[1] = val_obj;
			}
			else {
				// it must be a regular field
				dataFactory.verifyDataItem(valueObject, dtpField, value);
				valArray[1] = value;
			}
			// buffer field
			if (dtpField.getFieldType() == DtpField.BUFFER_FIELD) {
				dataFactory.updateBufferFieldLength(value);
			}
		}
		
		// This is null for a key that was not yet mapped, since oldValue is only read from an
		// existing entry.
		return oldValue;
	}

	/**
	 * Get the value for the given occurrence of a MappedRecord's field.
	 * 
	 * @param occurrence occurrence of the field definition.
	 * @param key key in the MappedRecord.
	 * 
	 * @return value of field occurrence of the key in the MappedRecord, or null
	 *         if the value is not set.
	 * @throws IllegalArgumentException <code>throws</code> if the occurrence is negative.
	 */
	public Object get(int occurrence, Object key)
	throws IllegalArgumentException {
		return get(occurrence, key, true);
	}

	/**
	 * Returns the value to which the specified key is mapped in this MappedRecord.
	 * 
	 * @param occurrence occurrence of the field definition.
	 * @param key a key.
	 * @param getByIndex determines if the value is read from the given occurrence index
	 * @return the value to which this Map maps the specified key, or null if
	 * the Map contains no mapping for this key.
	 * @throws IllegalArgumentException <code>throws</code> if the occurrence is negative.
	 */
	private Object get(int occurrence, Object key, boolean getByIndex)
		throws IllegalArgumentException {
		Object[] objs;
		Object retVal;

		// Unlike put, the key is checked before the occurrence, so a null key with a negative
		// occurrence raises NullPointerException here.
		if (key == null) {
			throw new NullPointerException("Null keys not accepted");
		}

		if (!(key instanceof DtpField)) {
			throw new ClassCastException("key not a concrete " +
					"implementation of DtpField");
		}

		if (occurrence < 0) {
			throw new IllegalArgumentException("Negative occurrence value: " + occurrence);
		}

		objs = (Object []) recordMap.get(key);
		
		if (objs == null) {
			return null;
		} 
		
		retVal = null;
		
		// & evaluates both operands, but with booleans it gives the same result as &&. Only an
		// array field read by index goes to its per-index array.
		if ((objs[0] instanceof DtpDataArray) & getByIndex) {
			Object[] values = (Object[]) objs[1];
			if (occurrence > values.length - 1) {
				throw new IllegalArgumentException("occurrence value ["+occurrence+
								"] is not valid.");
			}
			retVal = values[occurrence];
		} else {
			// Here occurrence selects the record occurrence slot and is not range checked. A plain
			// get reads slot 1, the slot a plain put writes. Occurrence 0 returns the DtpData item
			// in slot 0, and one past maxOccurrences raises ArrayIndexOutOfBoundsException.
			retVal = objs[occurrence];
		}

		return retVal;
	}

	/**
	 * A helper method to clear all the fields of this record
	 */
	protected void clearAll() {
		clear();
	}

	/**
	 * Copies all of the data values from this MappedRecord to a byte buffer.
	 * 
	 * @param buf data values copied to this buffer.
	 * @param mcpConverter A special character converter that is used to convert the Java unicode
	 * 				encoding to the MCP specific Fieldata encoding.
	 * @param viewType An optional parameter (may be null).  Specifies the subtype of the 
	 *        desired DTP view to construct the input buffer.
	 * @param occurrence The occurrence number of the view to be extracted
	 * @param warnings A valid instance of DtpResourceWarning class to help record any warnings
	 * 				detected during the processing of this method call.
	 * @param bfTrace If set to true a trace listing of this buffer will be provided in the debug
	 * 				level output. If set to false no trace buffer will be generated.
	 * @throws ResourceException if the field data cannot be copied.
	 */
	public void toByteArray(XatmiByteBuffer buf, DtpResourceAdapter ra,
							String viewType, DtpCharacterConverter mcpConverter,
							int occurrence, DtpResourceWarning warnings,
							boolean bfTrace) throws ResourceException {
		ra.traceFiner(className, "toByteArray",
				"entering method toByteArray for record");
		DtpData dtpData = null;
		Object[] objs = null;
		// Values come in DtpFieldComparator key order, which fixes the order of fields in the
		// buffer.
		Iterator it = recordMap.values().iterator();

		while (it.hasNext()) {
			objs = (Object[]) it.next();
		
			// A key mapped to null is skipped and writes nothing.
			if (objs == null) {
				continue;
			}

			// One data item serves every occurrence, so its value is replaced before each write
			// and afterwards holds the last occurrence written. Occurrence must lie in
			// 1..maxOccurrences, because slot 0 is the data item itself.
			dtpData = (DtpData)objs[0];
			
			// select the value of this occurrence before copying
			dtpData.setObjectValue(objs[occurrence]);
			
			// used to copy all the field data
			dtpData.toByteArray(buf, ra, viewType, mcpConverter, 
					warnings, bfTrace);
		}
	}
	
	/**
	 * Copies all of the data values from this MappedRecord to the
	 * passed in byte buffer.
	 * 
	 * @param buf data values copied to this buffer.
	 * @param viewType identity of the subtype of this view.
	 * @param mcpConverter A special character converter that is used to convert the Java unicode
	 * 				encoding to the MCP specific Fieldata encoding.
	 * @param warnings A valid instance of DtpResourceWarning class to help record any warnings
	 * 				detected during the processing of this method call.
	 * @param bfTrace A boolean parameter will cause the contributer to 
	 * 				generate a hex trace of this field.
	 * @throws ResourceException if the field data cannot be copied.
	 */
	public void toByteArray(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType,
							 DtpCharacterConverter mcpConverter, 
							 DtpResourceWarning warnings, boolean bfTrace) 
	throws ResourceException {

		// Record occurrences are written one after another, each with all its fields. For
		// maxOccurrences 2 and fields A and B, the order is A1 B1 A2 B2.
		for(int i=1; i<=maxOccurrences; i++) {
			toByteArray(buf, ra, viewType, mcpConverter, i, 
								warnings, bfTrace);
		}
	}

	/**
	 * Copies all of the data values from this MappedRecord to a byte buffer.
	 * 
	 * @param buf data values copied to this buffer.
	 * @param occurrence the occurrence to be copied out
	 * @param warnings A valid instance of DtpResourceWarning class to help record any warnings
	 * 				detected during the processing of this method call.
	 * @param bfTrace A boolean parameter will cause the contributer to 
	 * 				generate a hex trace of this field.
	 * @throws ResourceException if the field data cannot be copied.
	 */
	public void toByteArray(ByteBuffer buf, DtpResourceAdapter ra, int occurrence, 
								DtpResourceWarning warnings, boolean bfTrace)
    throws ResourceException {
		ra.traceFiner(className, "toByteArray",
				"entering method toByteArray for record");
		DtpData dtpData = null;
		Object[] objs = null;
		Iterator it = recordMap.values().iterator();

		while (it.hasNext()) {
			objs = (Object[]) it.next();
		
			if (objs == null) {
				continue;
			}

			dtpData = (DtpData)objs[0];
			
			// select the value of this occurrence before copying
			dtpData.setObjectValue(objs[occurrence]);
			
			// used to copy all the field data
			dtpData.toByteArray(buf, ra, warnings, bfTrace);
		}
	}

	/**
	 * Copies all of the data values from this MappedRecord to the
	 * passed in byte buffer.
	 * 
	 * @param buf data values copied to this buffer.
	 * @param warnings A valid instance of DtpResourceWarning class to help record any warnings
	 * 				detected during the processing of this method call.
	 * @param bfTrace A boolean parameter will cause the contributer to 
	 * 				generate a hex trace of this field.
	 * @throws ResourceException if the field data cannot be copied.
	 */
	public void toByteArray(ByteBuffer buf, DtpResourceAdapter ra, DtpResourceWarning warnings,
								boolean bfTrace)
	throws ResourceException {
		// This uses the same occurrence-major order as the XatmiByteBuffer overload.
		for(int i=1; i<=maxOccurrences; i++) {
			toByteArray(buf, ra, i, warnings, bfTrace);
		}
	}
	
	/**
	 * Converts and copies all of the data values from this xatmiByteBuffer
	 * to the MappedRecord.
	 * 
	 * @param buf data copied from this buffer.
	 * @param mcpConverter A special character converter that is used to convert the Java unicode
	 * 				encoding to the MCP specific Fieldata encoding.
	 * @param viewType An optional parameter (may be null).  Specifies the subtype of the 
	 *        desired DTP view to construct the input buffer.
	 * @param occurrence the occurrence to be copied out
	 * @param warnings A valid instance of DtpResourceWarning class to help record any warnings
	 * 				detected during the processing of this method call.
	 * @param bfTrace If set to true a trace listing of this buffer will be provided in the debug
	 * 				level output. If set to false no trace buffer will be generated.
	 * @throws ResourceException if the field data cannot be converted.
	 */
	private void insertToJava(XatmiByteBuffer buf, DtpResourceAdapter ra, 
							  String viewType, DtpCharacterConverter mcpConverter, 
							  int occurrence, DtpResourceWarning warnings,
							  boolean bfTrace) throws ResourceException {
		DtpData dtpData = null;
		Object[] objs = null;
		Iterator it = recordMap.values().iterator();

		while (it.hasNext()) {
			objs = (Object[]) it.next();
		
			if (objs == null) {
				continue;
			}

			dtpData = (DtpData)objs[0];
			
			// array fields of type RECORD_FIELD receive the value of this occurrence first
			if ((dtpData instanceof DtpDataArray) && 
					(dtpData.getField().getFieldType() == DtpField.RECORD_FIELD)) {
				dtpData.setObjectValue(objs[occurrence]);
			}
			
			dtpData.insertToJava(buf, ra, viewType, mcpConverter, warnings,
					bfTrace);
			
			// The read must finish before getObjectValue, whose result then overwrites this
			// occurrence's slot.
			objs[occurrence] = dtpData.getObjectValue();
			
			// buffer field
			if (dtpData.getField().getFieldType() == DtpField.BUFFER_FIELD) {
				// This keeps the factory's buffer length in step with the value just read.
				dataFactory.updateBufferFieldLength(dtpData.getObjectValue());
			}
		}
	}
	
	/**
	 * Converts and copies all of the data values from this xatmiByteBuffer
	 * to the MappedRecord.
	 * 
	 * @param buf data copied from this buffer.
	 * @param viewType An optional parameter (may be null).  Specifies the subtype of the 
	 *        desired DTP view to construct the input buffer.
	 * @param mcpConverter A special character converter that is used to convert the Java 
	 * 				unicode encoding to the MCP specific Fieldata encoding.
	 * @param warnings A valid instance of DtpResourceWarning class to help record any warnings
	 * 				detected during the processing of this method call.
	 * @param bfTrace If set to true a trace listing of this buffer will be provided in the debug
	 * 				level output. If set to false no trace buffer will be generated.
	 * @throws ResourceException if the field data cannot be converted.
	 */
	public void insertToJava(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, 
								DtpCharacterConverter mcpConverter, DtpResourceWarning warnings, boolean bfTrace) 
	throws ResourceException {
		// Occurrences 1..maxOccurrences are read in the same occurrence-major order the
		// toByteArray overloads write them.
		for(int i=1; i<=maxOccurrences; i++) {
			insertToJava(buf, ra, viewType, mcpConverter, i, warnings, bfTrace);
		}
	}
	
	/**
	 * Converts and copies all of the data values from this byte buffer
	 * to the MappedRecord.
	 * 
	 * @param buf data copied from this buffer.
	 * @param viewType An optional parameter (may be null).  Specifies the subtype of the 
	 *        desired DTP view.
	 * @param occurrence the occurrence to be copied out
	 * @param warnings A valid instance of DtpResourceWarning class to help record any warnings
	 * 				detected during the processing of this method call.
	 * @param bfTrace If set to true a trace listing of this buffer will be provided in the debug
	 * 				level output. If set to false no trace buffer will be generated.
	 * @throws ResourceException if the field data cannot be converted.
	 */
	private void insertToJava(ByteBuffer buf, DtpResourceAdapter ra, String viewType, 
							  int occurrence, DtpResourceWarning warnings,
							  boolean bfTrace) throws ResourceException {
		DtpData dtpData = null;
		Object[] objs = null;
		Iterator it = recordMap.values().iterator();

		while (it.hasNext()) {
			objs = (Object[]) it.next();
		
			if (objs == null) {
				continue;
			}

			dtpData = (DtpData)objs[0];
			
			// array fields of type RECORD_FIELD receive the value of this occurrence first
			if ((dtpData instanceof DtpDataArray) && 
					(dtpData.getField().getFieldType() == DtpField.RECORD_FIELD)) {
				dtpData.setObjectValue(objs[occurrence]);
			}
			
			dtpData.insertToJava(buf, ra, viewType, warnings, bfTrace);
			
			objs[occurrence] = dtpData.getObjectValue();
			
			// buffer field
			if (dtpData.getField().getFieldType() == DtpField.BUFFER_FIELD) {
				dataFactory.updateBufferFieldLength(dtpData.getObjectValue());
			}
		}
	}
	
	/**
	 * Converts and copies all of the data values from this byte buffer
	 * to the MappedRecord.
	 * 
	 * @param buf data copied from this buffer.
	 * @param viewType An optional parameter (may be null).  Specifies the subtype of the 
	 *        desired DTP view.
	 * @param warnings A valid instance of DtpResourceWarning class to help record any warnings
	 * 				detected during the processing of this method call.
	 * @param bfTrace If set to true a trace listing of this buffer will be provided in the debug
	 * 				level output. If set to false no trace buffer will be generated.
	 * 
	 * @throws ResourceException if the field data cannot be converted.
	 */
	public void insertToJava(ByteBuffer buf, DtpResourceAdapter ra, 
	                            String viewType, DtpResourceWarning warnings, boolean bfTrace) 
	throws ResourceException {
		// This uses the same occurrence-major order as the XatmiByteBuffer overload.
		for(int i=1; i<=maxOccurrences; i++) {
			insertToJava(buf, ra, viewType, i, warnings, bfTrace);
		}
	}
	

	/**
	 * Get the MappedRecord.
	 * 
	 * @return Object this MappedRecord.
	 */
	public Object getObjectValue() {
		// A record used as a nested value is its own value.
		return this;
	}

	/**
	 * Not valid for a DtpMappedRecord.
	 * 
	 * @throws IllegalArgumentException this exception is always thrown.
	 */
	public void setObjectValue(Object value)
			throws IllegalArgumentException {
		// Contents change only through put, so replacing the whole record as a value always fails.
		throw new IllegalArgumentException("Illegal update to a DtpRecord");
	}

	/** 
	 * Iterator over the keys, values or entries of the MappedRecord.
	 * <p>
	 * Values are unwrapped from the stored arrays and entries are wrapped
	 * in DtpMapEntry instances.
	 */
	private class DtpIterator implements Iterator {
		Iterator iterator;
		Collection collection;
		int collectionType;
		
		/**
		 * DtpIterator constructor.
		 * 
		 * @param collectionType kind of elements returned by this iterator.
		 * @param collection underlying collection of the record map.
		 */
		DtpIterator(int collectionType, Collection collection) {
			this.collectionType = collectionType;

			this.collection = collection;
			this.iterator = collection.iterator();
		}
		
		/**
		 * Returns true if this Iterator has more elements.
		 * 
		 * @return true if the Iterator has more elements.
		 */
		public boolean hasNext() {
			return (iterator == null ? false : iterator.hasNext());
		}

		/**
		 * Returns next element in the interation. Subsequent calls to next will
		 * traverse the set of elements one at a time.
		 * 
		 * @return object in the iteration over this Iterator.
		 */
		public Object next() {
			Object o[] = null;
		
			if (iterator == null) {
				return null;
			}
			
			if (iterator.hasNext()) {
				switch (collectionType) {
				case KEYS_COLLECTION:
					return iterator.next();
				case VALUES_COLLECTION: {
					o = (Object[])iterator.next();
			
					if (o == null) {
						return null;
					}
			
					// Values are unwrapped to slot 1 of the storage array, so callers never see
					// the data item in slot 0.
					return o[1];
				}
				case MAP_ENTRIES_COLLECTION: {
					return new DtpMapEntry((Map.Entry) iterator.next());
				}
				default:
					break;
				}
			}
			
			// Past the end, or for an unknown collection type, next returns null instead of
			// throwing.
			return null;		
		}

	  	/**
	  	 * Remove the last element that was returned by next.
	  	 */
		public void remove() {
			iterator.remove();
			
			// A removal may take away the varying array, so the flag is rechecked.
			DtpMappedRecord.this.checkVaryingArrayPresence();
		}
	}
	
	/**
	 * This class is used to define a MappedRecord collection.
	 * <p>
	 * It is needed so that there is a common place to implement consistent behavior 
	 * for the Set data methods (ie. Set, Collection, etc.).
	 */
	private abstract class DtpCollection implements Set {		
		int collectionType;
		Collection collection;
		
		/**
		 * DtpCollection constructor. The constructor is only called when a
		 * request has made to retrieve a set, values, or entries of the MappedRecord.
		 */
		DtpCollection(int collectionType, Collection collection) {
			this.collectionType = collectionType;
			this.collection = collection;
		}
	
		/**
		 * Returns true if this collection contains the specified element.
		 * 
		 * @param object object to be checked for containment in this collection.
		 * 
		 * @return true if this collection contains the specified element.
		 */
		public abstract boolean contains(Object object);
						
		/**
		 * Removes a single instance of the specified element from this
		 * collection, if it is present.
		 * 
		 * @param object object to be removed from this collection, if present. 
		 * 
		 * @return true if the collection changed as a result of the call.
		 */
		public abstract boolean remove(Object object);
		
		/**
		 * Not supported for Mapped Record.
		 * 
		 * @param value object whose presence in this collection is to be ensured.
		 * 
		 * @return never returns normally.
		 */
		public boolean add(Object value) {
			throw new UnsupportedOperationException();
		}
		
		/**
		 * Not supported for Mapped Records.
		 * 
		 * @param collection collection containing elements to be added to this collection. 
		 * 
		 * @return never returns normally.
		 */
		public boolean addAll(Collection collection) {
			throw new UnsupportedOperationException();
		}
		
		/**
		 * Removes all of the elements from this collection.
		 */
		public void clear() {
			// Clearing any view empties the record map itself.
			collection.clear();
			
			DtpMappedRecord.this.checkVaryingArrayPresence();
		}
		
		/**
		 * Returns true if this collection contains all of the elements in the
		 * specified collection.
		 * 
		 * @param collection collection to be checked for containment in this collection. 
		 * 
		 * @return true if this collection contains all of the elements in the
		 * specified collection. 
		 */
		public boolean containsAll(Collection collection) {
			// For the values view the raw elements are storage arrays, and for the entry view they
			// are plain TreeMap entries. Unwrapping another DtpCollection keeps both sides in the
			// same raw form.
			if (collection instanceof DtpCollection) {
				collection = ((DtpCollection)collection).getCollection();
			}
			
			boolean result = this.collection.containsAll(collection);
			
			DtpMappedRecord.this.checkVaryingArrayPresence();
			
			return result;
		}
		
		/**
		 * Returns true if this collection contains no elements.
		 * 
		 * @return true if this collection contains no elements.
		 */
		public boolean isEmpty() {
			return collection.isEmpty();
		}
		
		/**
		 * Returns an iterator over the elements in this collection.
		 * 
		 * @return iterator a Iterator over the elements in this collection.
		 */
		public Iterator iterator() {
			// Each call returns a fresh iterator over the live underlying view, so removals
			// through it reach the record map.
			return new DtpIterator(collectionType, collection);
		}
		
		/**
		 * Removes all this collection's elements that are also contained in the
		 * specified collection.
		 * 
		 * @param collection collection containing elements to be removed from this collection. 
		 * 
		 * @return true if the collection changed as a result of the call.
		 */
		public boolean removeAll(Collection collection) {
			if (collection instanceof DtpCollection) {
				collection = ((DtpCollection)collection).getCollection();
			}
			
			boolean result = this.collection.removeAll(collection);
			
			DtpMappedRecord.this.checkVaryingArrayPresence();
			
			return result;
		}
		
		/**
		 * Retains only the elements in this collection that are contained in the
		 * specified collection.
		 * 
		 * @param collection collection containing elements to be retained in this collection. 
		 * 
		 * @return true if the collection changed as a result of the call.
		 */
		public boolean retainAll(Collection collection) {
			if (collection instanceof DtpCollection) {
				collection = ((DtpCollection)collection).getCollection();
			}
			
			boolean result = this.collection.retainAll(collection);
			
			DtpMappedRecord.this.checkVaryingArrayPresence();
			
			return result;
		}
		
		/**
		 * Returns the number of elements in this collection.
		 * 
		 * @return the number of elements in this collection.
		 */
		public int size() {
			return collection.size();
		}
		
		/**
		 * Returns an array containing all of the elements in this collection.
		 * <p>
		 * The array's runtime component type is Object.
		 * 
		 * @return the array containing all of the elements in this collection.
		 */
		public Object[] toArray() {
			Iterator iterator = iterator();

			// The array is filled through DtpIterator, so elements are unwrapped and wrapped
			// exactly as in iteration.
			Object o[] = new Object[size()];
			for (int i = 0; i < o.length; i++) {
				if (iterator.hasNext())
					o[i] = iterator.next();
				else
					return o;
			}
			
			return o;
		}
		
		/**
		 * Returns an array containing all of the elements in this collection.
		 * <p>
		 * If the collection fits in the specified array, it is returned therein.
		 * Otherwise, a new array is allocated with the runtime type of the specified
		 * array and the size of this collection.
		 * <p>
		 * If the collection fits in the specified array with room to spare, the
		 * remaining elements of the array are set to null.
		 * 
		 * @param a the array into which the elements are to be stored, if it is big
		 * enough; otherwise, a new array of the same runtime type is allocated for
		 * this purpose.
		 *            
		 * @return an array containing the elements.
		 */
		public Object[] toArray(Object[] a)	{
	        int size = size();
	        
	        // A smaller array is replaced by a new one of the same component type, and spare slots
	        // are nulled. For example, 3 elements in a length 5 array give x, y, z, null, null.
	        if (a == null || a.length < size) {
	            a = (Object[])Array.newInstance(a.getClass().getComponentType(), size);
	        }
	        
	        Iterator iterator = iterator();
    
	        for (int i = 0; i < size && iterator.hasNext(); i++) {    
	            a[i] = iterator.next();
	        }
	        
	        for (int i = size; i < a.length; i++) {
	            a[i] = null;
	        }
	        
	        return a;
		}
		
		/**
		 * A helper that returns the underlying collection that this abstracted
		 * collection represents.
		 * 
		 * @return the underlying collection for this abstract base class
		 */
		protected Collection getCollection() {
			return collection;
		}
	}
	
	/**
	 * Wraps a map entry of the record map so that its value is the stored
	 * field value instead of the internal storage array.
	 * <p>
	 * The key is the specific view field definition.
	 */
	private class DtpMapEntry implements Map.Entry {		
		Map.Entry entry;
		
		/**
		 * DtpMapEntry constructor.
		 */
		DtpMapEntry(Map.Entry entry) {
			this.entry = entry;
		}
	  /**
	   * Not supported for Mapped Records.
	   * 
	   * @param value the value to be stored in the value field
	   * 
	   * @throws UnsupportedOperationException <code>throws</code> this exception is always thrown.
	   */
	  public Object setValue(Object value)
		throws IllegalArgumentException, UnsupportedOperationException {
			// Values change only through put, which keeps the storage array and data item
			// together.
			throw new UnsupportedOperationException("Map.Entry.setValue is not supported");
	  }

	  /**
	   * Gets the value field of the key/value field definition pair.  The value field
	   * will be returned as an Object. 
	   * 
	   * @return entry DTP field occurrence data value.
	   */
	  public Object getValue() {
			if (entry == null) {
				return null;
			}
			
			// The raw value is the storage array, and slot 1 is returned as the field value.
			Object o[] = (Object[])entry.getValue();
		
			if (o == null) {
				return null;
			}                 
		
			DtpData dtpData = (DtpData) o[0];
			
			return o[1];
	  }

	  /**
	   * Gets the key field of the key/value field definition pair.  The key field
	   * will be returned as an Object. 
	   * 
	   * @return entry key of DTP field value.
	   */
	  public Object getKey() {
	     return (entry == null ? null : entry.getKey());
	  }

	  /**
	   * Returns the hash code value of the wrapped entry.
	   *  
	   * @return the hash code value for this mapping field entry.
	   */
	  public int hashCode() {
	     // Hash and equality come from the wrapped entry, whose value is the storage array, not
	     // what getValue returns.
	     return (entry == null ? super.hashCode() : entry.hashCode());
	  }

	  /**
	   * Compares the specified object with the wrapped entry for equality.
	   * 
	   * @param object object to be compared to this entry for equality.
	   * 
	   * @return true if the specified object is equal to the wrapped entry.
	   */
	  public boolean equals(Object object) {
	     return (entry == null ? super.equals(object) : entry.equals(object));
	  }

	  /**
	   * Returns a reference back to the actual map entry object.
	   * 
	   * @return the actual map entry object.
	   */
	  protected Map.Entry getMapEntry() {
	     return entry;
	  }
	}

	/**
	 * Compares the specified objects for equality, treating two nulls as equal.
	 * 
	 * @param object1 first object to be compared.
	 * @param object2 second object to be compared.
	 * 
	 * @return true if the object elements are the same.
	 */
	private boolean isEqual(Object object1, Object object2) {
		// Two nulls are equal, and a null never equals a non-null value.
		if (object1 == null) {
			return (object2 == null);
		}

		return object1.equals(object2);
	}
	
	/**
	 * Checks to determine if an attempt is being made to put a varying array field in
	 * the middle of a record. If the record already contains a varying array field in
	 * it then the put will fail.
	 * 
	 * @param field dtp field that we are testing.
	 */
	private void checkVaryingArray(DtpField field) {
		// An empty record accepts any field without these checks.
		if (recordMap.size() <= 0) {
			return;
		}

		DtpField keyField = null;

		// The flag and lastKey are read under the map's lock, the same lock remove uses when it
		// clears the flag.
		synchronized (recordMap) {
			// At most one varying array is allowed. Once one is present, no new field may sit
			// after the current last key. For example, with the last key at position 4, a field at
			// position 5 is rejected and one at 3 or 4 is accepted.
			if (hasVaryingArray) {
				// check to see if the current field is also a varying array
				if (field.isVaryingArray()) {
					throw new IllegalArgumentException("Mulitple varying " +
							"arrays are not allowed in a record!");
				}

				int fieldPosition = field.getFieldPosition();
				
				try {
					keyField = (DtpField)recordMap.lastKey();
				} catch(NoSuchElementException nsee) {
					return;
				}
					
				if (fieldPosition > keyField.getFieldPosition()) {
					throw new IllegalArgumentException("Varying array not the " +
							"last data item in the Record");
				}
			} else {
				// check to see if the current field is a varying array field
				if (field.isVaryingArray()) {
					// A new varying array must not sit before the current last key, though equal
					// positions pass. For example, with the last key at position 5, a varying
					// array at 3 is rejected, while one at 5 or 7 is accepted and sets the flag.
					int fieldPosition = field.getFieldPosition();
					
					try {
						keyField = (DtpField)recordMap.lastKey();
					} catch(NoSuchElementException nsee) {
						return;
					}
						
					if (fieldPosition < keyField.getFieldPosition()) {
						throw new IllegalArgumentException("Varying array not the " +
								"last data item in the Record");
					}

					hasVaryingArray = true;
				}
			}
		}									
	}

	/**
	 * Checks to determine if the last field is still a varying array field.
	 */
	private void checkVaryingArrayPresence() {
	  	// This only ever clears the flag, when the map is empty or the last key after a removal
	  	// is not a varying array.
	  	if (recordMap.size() <= 0) {
	  		hasVaryingArray = false;
	  		return;
	  	}
	  		
		DtpField keyField = null;
		
		// check to see if the last field is a varying array
		synchronized (recordMap) {
			try {
				keyField = (DtpField)recordMap.lastKey();
			} catch(NoSuchElementException nsee) {
				return;
			}
	
			if (keyField.isVaryingArray() == false) {
				hasVaryingArray = false;
			}
		}									  		
	}

	/** Always returns 0 for a mapped record. */
	protected int getDataItemClassType() {
		return 0;
	}

	/** Has no effect for a mapped record. */
	protected void setDataItemClassType(int dataItemClassType) {
	}
	
	/**
	 * Gets the Xatmi length of this MappedRecord.
	 * 
	 * @return int Xatmi length of this MappedRecord.
	 */
	public int getXatmiLen() {
		// The factory's length is taken as is, with no rounding.
		return dataFactory.getLength();
	}
	
	/**
	 * Gets the data length of this MappedRecord. Represents the view size.
	 * 
	 * @return int tp data length of this MappedRecord
	 */
	public int getTpLen() {
		int len = dataFactory.getTpLength();
		
		if (getViewSubType() != null) {
			// Must be word aligned;
			int rem = len % 4;
			
			if (rem  != 0) {
				len += (4-rem);
			}
		}
		
		return len;
	}
	
	/**
	 * Sets a generic buffer field to the specified value.
	 * 
	 * @param value string value of this generic field
	 */
	public void setGenericFieldValue(String value) {
		// Each call builds a new key named genericField, and the map finds the stored entry for it
		// through DtpFieldComparator.
		DtpBufferField dbf = new DtpBufferField();
		dbf.setFieldName("genericField");
		this.put(dbf, (Object)value);
	}

	/**
	 * Retrieves the contents of the generic buffer field.
	 * 
	 * @return String representation of this generic field
	 */
	public String getGenericFieldValue() {
		DtpBufferField dbf = new DtpBufferField();
		dbf.setFieldName("genericField");
		return (String)this.get((Object)dbf);
	}
	
	/**
	 * Returns a special representation of this mapped record that
	 * is useful for logging and debugging purposes.
	 * 
	 * @param indent Formatting prefix for each segment of the record.
	 */
	public String toString(String indent) {
		StringBuffer sb = new StringBuffer();
		sb.append(StringUtil.lineSeparator);
		sb.append(indent);
		sb.append("{");
		sb.append(StringUtil.getLastComponent(getClass().getName(), '.'));
		sb.append("[name=");
		sb.append(getRecordName());
		sb.append("]");
		sb.append(StringUtil.lineSeparator);
		sb.append(indent);
		sb.append("Fields:");

		Set fields = this.keySet();
		
		Iterator iterator = fields.iterator();
		while(iterator.hasNext()) {
			sb.append(StringUtil.lineSeparator);
			sb.append(indent);
			DtpField field = (DtpField)iterator.next();
			sb.append(field.toString());
			sb.append(StringUtil.lineSeparator);
			sb.append(indent);
			int occurrences = field.getMaxOccurs();
			
			// Fields with more than one occurrence print per index 0..maxOccurs-1 through get(int,
			// Object); the others print through the plain get.
			if (occurrences > 1) {
				sb.append("Values:");
				sb.append(StringUtil.lineSeparator);
				sb.append(indent);
				for(int i=0; i<occurrences; i++) {
					sb.append("    Index ");
					sb.append(i);
					sb.append(": ");
					sb.append(objectToString(indent, this.get(i, field)));
					sb.append(StringUtil.lineSeparator);
					sb.append(indent);
				}
			} else {
				sb.append("Value: ");
				sb.append(objectToString(indent, this.get(field)));
				sb.append(StringUtil.lineSeparator);
				sb.append(indent);
			}
		}

		sb.append("End of record ");
		sb.append(getRecordName());
		sb.append("}");
				
		return sb.toString();
	}
	
	/**
	 * Object to string helper that is called for each field in a mapped record.
	 * 
	 * @param indent Indentation of the field description in the log.
	 * @param obj The object that is to be converted to a string
	 * @return Properly formatted string object.
	 */
	private static String objectToString(String indent, Object obj) {
		if (obj instanceof DtpMappedRecord) {
			// Nested records are indented four more spaces.
			return ((DtpMappedRecord)obj).toString(indent + "    ");
		} else if (obj instanceof DtpCustomRecord) {
			return ((DtpCustomRecord)obj).toString(indent + "    ");
		} else {
			return String.valueOf(obj);
		}
	}
	
	/**
	 * Returns a special representation of this mapped record that
	 * is useful for logging and debugging purposes.
	 */
	public String toString() {
		return toString("");
	}
}
