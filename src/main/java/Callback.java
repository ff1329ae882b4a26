/**
 * 时间回调
 */
public interface Callback {
	/**
	 * Called once when a DoEvents counting task finishes.
	 */
	void onSuccess();
}
