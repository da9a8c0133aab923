package unnamed;

import java.util.NoSuchElementException;

/**
 * simple vector for objects.
 */
public final class ObjectVector {
    /**
     * Number of slots in use; elementData holds valid objects only in [0, elementCount) and keeps
     * every slot from elementCount on null.
     */
    private int elementCount;
    /**
     * Kept at 1, so ensureCapacity rounds to a multiple of 1 and each growth allocates exactly the
     * size asked for, copying the whole array on every append past capacity.
     */
    private int capacityIncrement = 1;
    /**
     * Allocated lazily by the first ensureCapacity; capacity() and indexOf treat null as an empty,
     * zero-length store.
     */
    private Object[] elementData = null;

    public ObjectVector(byte b)
    {
        this();
    }

    private ObjectVector()
    {
        this(0);
    }

    /**
     * The initial capacity is ignored; no array exists until the first element is added.
     */
    private ObjectVector(int initialCapacity)
    {
        capacityIncrement = 1;
    }
	/**
	 * Append the specified element to the end of this Vector.
	 * The vector size is increased by 1.
	 * @param obj the element to be added.
	 */
	public final synchronized void addElement(Object obj) {
		// Grows the store before the write, so the post-increment index below is always in range.
		ensureCapacity(elementCount + 1);
		elementData[elementCount++] = obj;
	}
	/**
	 * Return the current capacity of this vector.
	 * @return int the current capacity (number of elements) of the vector.
	 */
	private synchronized int capacity() {
		return elementData == null ? 0 : elementData.length;
	}
	/**
	 * Test if the given object is a component in this vector.
	 * @param obj the object to be tested.
	 * @return boolean true if and only if the object is a component in this
	 * vector, as determined by the <tt>equals</tt> method.
	 */
	public final boolean contains(Object obj) {
		return indexOf(obj) >= 0;
	}
	/**
	 * Copy the components of this vector into the specified array.
	 * The array must be big enough to hold all the objects in this vector.
	 * @param anArray array to copy components into.
	 */                            
	public final synchronized void copyInto(Object anArray[]) {
		// Skipping the copy on an empty vector also avoids touching elementData while it is still
		// null.
		if (elementCount > 0) {
			System.arraycopy(elementData, 0, anArray, 0, elementCount);
		}
	}

	/**
	 * Return the component at the specified index. An ArrayIndexOutOfBounds
	 * exception is thrown if the index is negative or larger than the size of the
	 * vector.
	 * @param index an index into this vector.
	 * @return the component at the specified index.
	 */
	public final synchronized Object elementAt(int index) {
		// Only the upper bound is checked here; a negative index fails with the array's own
		// exception.
		if(index >= elementCount)
		{
			throw new ArrayIndexOutOfBoundsException(""+index+" >= "+elementCount);
		}
		return elementData[index];
	}
	/**
	 * Return the first component (the item at index 0) of this vector.
	 * @return the first component of this vector.
	 * @exception NoSuchElementException if this vector is empty.
	 */
	public final synchronized Object firstElement() {
		if(elementCount==0)
		{
		  throw new NoSuchElementException();
		}
		return elementData[0];
	}
  public final synchronized int indexOf(Object el) {
    // A vector that never held an element has no array to scan.
    if(elementData == null)
      return -1;
    
    // A null argument is matched by identity, since calling equals on it would throw.
    if (el == null) {
      for (int i = 0; i < elementCount; i++) {
        if (elementData[i] == el)
          return i;
      }
    } else {
      for (int i = 0; i < elementCount; i++) {
        if (el.equals(elementData[i]))
          return i;
      }
    }
    return -1;	
  }
	public final synchronized void insertElementAt(Object obj, int index) {
		if (index < 0) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		if (index > elementCount) {
			throw new ArrayIndexOutOfBoundsException(""+index+" > "+elementCount);
		}
		// Grows first so the shift by one slot below stays inside the array.
		ensureCapacity(elementCount + 1);
		// Moves the tail up one slot; for index == elementCount the length is zero and this
		// appends.
		System.arraycopy(elementData, index, elementData, index + 1,
				elementCount - index);
		elementData[index] = obj;
		elementCount++;
	}
	/**
	 * Tests if this vector has no components.
	 * @return  <code>true</code> if this vector has no components;
	 *          <code>false</code> otherwise.
	 */
  public final synchronized boolean isEmpty() {
    return elementCount == 0;
  }

	/** 
	 * Return the last component of this vector.
         *
         * @return  the last component of the vector, i.e., the component at index
         *          <code>size()&nbsp;-&nbsp;1</code>.
	 * @exception NoSuchElementException if this vector is empty.
	 */
	public final synchronized Object lastElement() {
	  if(elementCount == 0)
	  {
	    throw new NoSuchElementException();  
	  }
		return elementData[elementCount - 1];
	}

	/**
	 * Removes all components from this vector and sets its size to zero.
	 */
	public final synchronized void removeAllElements() {
		// Let gc do its work
		for (int i = 0; i < elementCount; i++)
			elementData[i] = null;
		elementCount = 0;
	}

	public final synchronized boolean removeElement(Object obj) {
		int i = indexOf(obj);
		if (i != -1) {
			removeElementAt(i);
			return true;
		}
		return false;
	}

public final synchronized void removeElementAt(int index) {
			if (index >= elementCount) {
				throw new ArrayIndexOutOfBoundsException(""+index+" >= "+elementCount);
			} else if (index < 0) {
				throw new ArrayIndexOutOfBoundsException(index);
			}
			// Number of elements after the removed one that shift down; for the last element it is
			// 0 and no copy happens.
			int j = elementCount - index - 1;
			if (j > 0) {
				System.arraycopy(elementData, index + 1, elementData, index, j);
			}
			elementCount--;
			// Clears the slot vacated by the shift so the invariant that unused slots are null
			// holds.
			elementData[elementCount] = null;/* to let gc do its work */
}

/**
 * Sets the component at the specified <code>index</code> of
 * this vector to be the specified object. The previous component at that
 * position is discarded.
 * <p>
 * The index must be less than the current size of the vector. 
 *
 * @param      obj     what the component is to be set to.
 * @param      index   the specified index.
 */
public final synchronized void setElementAt(Object obj, int index) {
	// Only the upper bound is checked; a negative index fails on the array access.
	if (index >= elementCount) 
            {
				throw new ArrayIndexOutOfBoundsException(""+index+" >= "+elementCount);
            }
    elementData[index] = obj;
}

/**
     * Increases the capacity of this vector, if necessary, to ensure 
     * that it can hold at least the number of components specified by
     * the minimum capacity argument. 
     *
     * <p>The new capacity is <tt>minCapacity</tt> rounded up to a multiple
     * of <tt>capacityIncrement</tt>.
     *
     * @param minCapacity the desired minimum capacity.
     */
     
private void ensureCapacity(int minCapacity) {
        // Rounds up to a multiple of capacityIncrement: with increment 1 and minCapacity 5,
        // newCapacity is (5+1-1)/1*1 = 5.
        if (minCapacity > capacity()) {
            Object[] oldData = elementData;
            int newCapacity = (minCapacity+capacityIncrement-1)/capacityIncrement*capacityIncrement;
            Object[] newData = new Object[newCapacity];
            // Only the first elementCount slots are copied; the rest of the new array starts as
            // null.
            if(elementCount>0) {
        System.arraycopy(oldData, 0, newData, 0, elementCount);
      }
            elementData = newData;
        }
    }
/**
 * Sets the size of this vector.  If the new size is larger than the
 * current size, the capacity is increased as needed; otherwise all
 * elements from <code>newSize</code> on are discarded.
 *
 * @param newSize the new size.
 */
public final synchronized void setSize(int newSize) {
	if(elementCount != newSize)
	{
		if(newSize>elementCount)
		{
			// Slots between the old and new size are null because growth and removals both leave
			// unused slots null.
			ensureCapacity(newSize);
		}
		else
		{
			// Nulls the dropped tail so a later growth exposes null rather than the discarded
			// objects.
			for(int idx=newSize;idx<elementCount;idx++)
			{
				elementData[idx]=null;
			}
		}
		elementCount = newSize;
	}
}

/**
 * Return the number of components in this vector.
 *
 * @return  the number of components in this vector.
  */
public final synchronized int size() {
	return elementCount;
}
}
