/*
 * Value key made of a class, a string and an Integer, any of which may be null. equals and
 * hashCode both use all three fields, so equal keys always hash alike and instances can serve as
 * hash map keys.
 */
package com.apptimize;

class CompositeKey
{
	private final Class<?> type;
	private final String name;
	private final Integer index;

	public CompositeKey(Class<?> theType, String theName, Integer theIndex)
	{
		super();
		type = theType;
		name= theName;
		index = theIndex;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact runtime class comparison, so an instance of a subclass never equals a
		// CompositeKey, even with the same fields.
		if (getClass() != obj.getClass())
			return false;
		CompositeKey other = (CompositeKey) obj;
		if (type == null) {
			if (other.type != null)
				return false;
		} 
		else if (!type.equals(other.type))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} 
		else if (!name.equals(other.name))
			return false;
		if (index == null) {
			if (other.index != null)
				return false;
		} 
		else if (!index.equals(other.index))
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		// Starts from the type hash and folds in name, then index, with multiplier 31; a null
		// field contributes 0.
		int result = (type == null) ? 0 : type.hashCode();
		result = prime * result + ((name== null) ? 0 : name.hashCode());
		result = prime * result + ((index == null) ? 0 : index.hashCode());
		return result;
	}	

}
