/*
 * Growable byte buffer: cat appends a slice, and getArray returns exactly the filled bytes,
 * trimming the backing array once.
 */
package cn.belletor.cig.uair.tts;

public class ByteArray {

	private byte[] data;
	private int length;

	public ByteArray() {
		this.length = 0;
		this.data = new byte[this.length];
	}

	public ByteArray(byte[] data) {
		this.data = data;
		this.length = data.length;
	}

	public void cat(byte[] newData) {
		cat(newData, 0, newData.length);
	}

	public void cat(byte[] newData, int offset, int count) {
		if (this.length + count > this.data.length) {
			// Grows to twice the larger of the old capacity and the slice size. Appending 3 bytes
			// to an empty buffer allocates 6, so the next 3 bytes fit without copying.
			int newCount = Math.max(this.data.length, count) << 1;
			byte[] newArray = new byte[newCount];
			System.arraycopy(this.data, 0, newArray, 0, this.length);
			System.arraycopy(newData, offset, newArray, this.length, count);
			this.data = newArray;
		} else
			System.arraycopy(newData, offset, this.data, this.length, count);
		this.length += count;
	}

	public byte[] getArray() {
		if (this.length == this.data.length)
			return this.data;
		byte[] newData = new byte[this.length];
		System.arraycopy(this.data, 0, newData, 0, this.length);
		this.data = newData;
		return newData;
	}

	public int getLength() {
		return this.length;
	}
}
