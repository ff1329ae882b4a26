/**
 * 程序定时，避免程序卡顿
 */
public class DoEvents {
	Callback callback;
	int dv = 0;
	int seelp = 0;

	public DoEvents(int pseelp, Callback pcallback) {
		dv = 0;
		seelp = pseelp;
		callback = pcallback;

		// The counting runs on a new thread, so the constructor returns at once.
		Thread thread = new Thread(new TaskWithCallback());
		thread.start();
	}

	class TaskWithCallback implements Runnable {
		/**
		 * The wait is only the time it takes to increment dv up to seelp, with no clock or sleep.
		 * onSuccess runs on this worker thread.
		 */
		public void run() {
			// 执行任务操作
			while (dv < seelp) {
				dv++;
			}
			callback.onSuccess();
		}
	}
}
