/*
 * An ordered, duplicate-free set of gestures that is itself a gesture, so a sequence can be
 * handled as one unit. Every operation locks on the chain instance. The signature concatenates the
 * member signatures in insertion order, and the start and event times come from the first member,
 * or 0 when the chain is empty. Because the getters are overridden, the inherited equals and
 * hashCode compare chains by these derived values.
 */
package com.dalrivo.framework.recognition;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class GestureChain extends AbstractGesture implements Collection<Gesture> {

	private static final long serialVersionUID = 1245794376093977329L;
	private final Set<Gesture> gestures;
	
	public GestureChain() {
		super();
		
		// LinkedHashSet keeps insertion order, which the signature and the first-member times
		// depend on. Adding a gesture equal to one already present, with the same signature and
		// times, is ignored.
		gestures = new LinkedHashSet<Gesture>();
	}
	
	public boolean add(Gesture gesture) {
		synchronized (this) {
			return gestures.add(gesture);
		}
	}

	public boolean addAll(Collection<? extends Gesture> collection) {
		synchronized (this) {
			return gestures.addAll(collection);
		}
	}

	public void clear() {
		synchronized (this) {
			gestures.clear();
		}
	}
	
	public GestureChain clone() {
		GestureChain chain;
		
		synchronized (this) {
			chain = new GestureChain();
			// Fills the new chain's set directly while holding this chain's lock. The member
			// gestures are shared, not duplicated.
			chain.gestures.addAll(gestures);
		}
		
		return chain;
	}

	public boolean contains(Object o) {
		synchronized (this) {
			// A chain argument means "shares at least one member", not "contains all of them". An
			// empty chain argument gives false.
			if (o instanceof GestureChain) {
				GestureChain chain = (GestureChain) o;
				
				for (Gesture gesture : chain.gestures) {
					if (gestures.contains(gesture)) {
						return true;
					}
				}
				
				return false;
			} else {
				return gestures.contains(o);
			}
		}
	}

	public boolean containsAll(Collection<?> collection) {
		synchronized (this) {
			return gestures.containsAll(collection);
		}
	}

	public long getEventTime() {
		synchronized (this) {
			if (isEmpty())
				return 0L;
			
			// Only the first-added member counts: for members a(start 10, event 20) then b(30,
			// 40), this returns 20.
			Gesture[] items = toArray(new Gesture[gestures.size()]);
			return items[0].getEventTime();
		}
	}

	public String getSignature() {
		synchronized (this) {
			StringBuilder builder = new StringBuilder();
			
			for (Gesture gesture : gestures) {
				builder.append(gesture.getSignature());
			}
			
			return builder.toString();
		}
	}

	public long getStartTime() {
		synchronized (this) {
			if (isEmpty())
				return 0L;
			
			Gesture[] items = toArray(new Gesture[gestures.size()]);
			return items[0].getStartTime();
		}
	}

	public boolean isEmpty() {
		synchronized (this) {
			return gestures.isEmpty();
		}
	}

	/**
	 * The iterator is returned after the lock is released, so the iteration itself is not guarded.
	 */
	public Iterator<Gesture> iterator() {
		synchronized (this) {
			return gestures.iterator();
		}
	}

	public boolean remove(Object o) {
		synchronized (this) {
			return gestures.remove(o);
		}
	}

	public boolean removeAll(Collection<?> collection) {
		synchronized (this) {
			return gestures.removeAll(collection);
		}
	}

	public boolean retainAll(Collection<?> collection) {
		synchronized (this) {
			return gestures.retainAll(collection);
		}
	}

	public int size() {
		synchronized (this) {
			return gestures.size();
		}
	}

	public Object[] toArray() {
		synchronized (this) {
			return gestures.toArray();
		}
	}

	public <T> T[] toArray(T[] array) {
		synchronized (this) {
			return gestures.toArray(array);
		}
	}

}
