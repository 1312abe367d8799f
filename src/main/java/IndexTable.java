/**
 * Gives linkedIds an empty array on init and ignores the constructor's size; both lookups always
 * return -1, and update always returns false.
 */
public final class IndexTable extends GameObject {
	public final void init() {
		linkedIds = new int[0];
	}

	public IndexTable(int size) {
		super();
	}

	public final short animationFor(short index) {
		return -1;
	}

	public final boolean update(short set) {
		return false;
	}

	public final byte groupOf(short index) {
		return -1;
	}
}
