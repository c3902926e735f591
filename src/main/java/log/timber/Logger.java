package log.timber;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public final class Logger{
	private static final Tree[] EMPTY_TREES = new Tree[0];

	/**
	 * Only changed inside synchronized(FOREST). Readers use forestArray, a fresh copy published
	 * after each change, so they iterate without taking the lock.
	 */
	private static final List<Tree> FOREST = new ArrayList<Tree>();
	
	// Both fields guarded by 'FOREST'.
	static volatile Tree[] forestArray = EMPTY_TREES;
	
	/** Log a verbose message with optional format args. */
	public static void verbose(@NonNls String message, Object... args) {
		// Forwards to every planted tree; with no tree planted, the call does nothing.
		treeOfSouls.verbose(message, args);
	}
	
	/** Log a debug message with optional format args. */
	public static void debug(@NonNls String message, Object... args) {
		treeOfSouls.debug(message, args);
	}
	
	/** Log a warning message with optional format args. */
	public static void warn(@NonNls String message, Object... args) {
		treeOfSouls.warn(message, args);
	}
	
	/** Log an error message with optional format args. */
	public static void error(@NonNls String message, Object... args) {
		treeOfSouls.error(message, args);
	}
	
	/** Log an error with an optional exception and optional format args. */
	public static void error(Throwable throwable, @NonNls String message, Object... args) {
		treeOfSouls.error(throwable, message, args);
	}
	
	/**
	 * Sets the tag for the calling thread only, on each tree planted at this moment. Each tree
	 * clears it on its next log call, so it applies to one call. A tree planted afterwards does
	 * not get it.
	 */
	public static Tree tag(String tag) {
		for (Tree tree : forestArray) {
			tree.explicitTag.set(tag);
		}
		return treeOfSouls;
	}
	
	/** Add a new logging tree. */
	public static void plant(Tree tree) {
		if (tree == null) {
			throw new NullPointerException("tree == null");
		}
		// The dispatcher would otherwise forward each call to itself and recurse without end.
		if (tree == treeOfSouls) {
			throw new IllegalArgumentException("Cannot plant Timber into itself.");
		}
		synchronized (FOREST) {
			FOREST.add(tree);
			// Replaced with a new array rather than changed in place, so a dispatch that is
			// already looping over the old array is not affected.
			forestArray = FOREST.toArray(new Tree[FOREST.size()]);
		}
	}
	
	public static abstract class Tree{
		final ThreadLocal<String> explicitTag = new ThreadLocal<String>();
		
		/**
		 * Returns the explicit tag set for the current thread, if any, and clears it.
		 */
		String popTag() {
			String tag = explicitTag.get();
			if (tag != null) {
				explicitTag.remove();
			}
			return tag;
		}
		
		public void verbose(String message, Object... args) {
			logMessage(Log.VERBOSE, null, message, args);
		}
		
		public void debug(String message, Object... args) {
			logMessage(Log.DEBUG, null, message, args);
		}
		
		public void warn(String message, Object... args) {
			logMessage(Log.WARN, null, message, args);
		}
		
		public void error(String message, Object... args) {
			logMessage(Log.ERROR, null, message, args);
		}
		
		public void error(Throwable throwable, String message, Object... args) {
			logMessage(Log.ERROR, throwable, message, args);
		}
		
		/**
		 * 是否要進行log
		 * 
		 * Override this by subclasses.
		 * 
		 * @deprecated use {@link #isLoggable(String, int)} instead.
		 */
		@Deprecated protected boolean isLoggable(int logLevel) {
			return true;
		}
		
		/** 是否要進行log */
		protected boolean isLoggable(String tag, int logLevel) {
			// By default this defers to the deprecated overload, which returns true, so every
			// level and tag is logged unless a subclass overrides one of the two.
			return isLoggable(logLevel);
		}
		
		/** Write a log message to its destination.
		 *
		 * 進行log輸出
		 * 
		 * @param logLevel The type of log message(see {@link android.util.Log})
		 * @param tag Explicit tag. May be {@code null}.
		 * @param message Formatted log message. May not be {@code null}.
		 * @param throwable Accompanying exceptionm may be {@code null}.
		 */
		protected abstract void log(int logLevel, String tag, String message, Throwable throwable);
		
		/**
		 * 如果要log則將格式化完成的訊息交給{@link #log(int, String, String, Throwable)}進行輸出
		 * @param logLevel The type of log message(see {@link android.util.Log})
		 * @param throwable 例外(可以是null)
		 * @param message 訊息(不能是null)
		 * @param args 參數{@code message}使用
		 */
		private void logMessage(int logLevel, Throwable throwable, String message, Object... args){
			// Popped before the loggable check, so a tag set for a call that is filtered out does
			// not carry over to the next call.
			String tag = popTag();
			if(isLoggable(tag, logLevel)){
				// 清除空訊息
				if (message != null && message.length() == 0) {
					message = null;
				}
				// 進行log輸出分為兩種情況進行
				if (message == null) {
					// 由於message是null，所以它等於中斷log
					if (throwable == null) {
						return; // Swallow message if it's null and there's no throwable.
					}
					// 後處理，防止丟出的throwable訊息是空的
					message = stackTraceToString(throwable);
				}else{
					// 前處理，格式化完成
					if (args.length > 0) {
						// Formatted only when args are given, so a message with a literal '%' and
						// no args is passed on unchanged.
						message = String.format(message, args);
					}
					// 後處理，若有要一起送出的throwable資訊，則一起換行加上堆疊訊息
					if (throwable != null){
						// Example: message "x" with a throwable gives "x", a newline, then the
						// full stack trace.
						message += "\n" + stackTraceToString(throwable);	
					}
				}
				// 交給subclasses進行輸出
				log(logLevel, tag, message, throwable);
			}
		}
		
		/**
		 * 堆疊訊息轉換成字串
		 * @param t 堆疊
		 * @return 字串
		 */
		private String stackTraceToString(Throwable t){
			// 256 is only the starting capacity; the writer grows for longer traces.
			StringWriter sw = new StringWriter(256);
			PrintWriter pw = new PrintWriter(sw, false);
			t.printStackTrace(pw);
			pw.flush();
			return sw.toString();
		}
	}
	
	/**
	 * 將每一次呼叫轉交給所有已種植的Tree。
	 * 
	 * @see #tag(String)
	 */
	private static final Tree treeOfSouls = new Tree() {
		@Override
		public void verbose(String message, Object... args) {
			for (Tree tree : forestArray) {
				tree.verbose(message, args);
			}
		}
		
		@Override
		public void debug(String message, Object... args) {
			for (Tree tree : forestArray) {
				tree.debug(message, args);
			}
		}
		
		@Override
		public void warn(String message, Object... args) {
			for (Tree tree : forestArray) {
				tree.warn(message, args);
			}
		}
		
		@Override
		public void error(String message, Object... args) {
			for (Tree tree : forestArray) {
				tree.error(message, args);
			}
		}
		
		@Override
		public void error(Throwable throwable, String message, Object... args) {
			for (Tree tree : forestArray) {
				tree.error(throwable, message, args);
			}
		}
		
		@Override
		protected void log(int logLevel, String tag, String message, Throwable throwable) {
			// Never reached: every public log method is overridden to forward, so logMessage never
			// runs on this tree.
			throw new AssertionError("Missing override for log method.");
		}
	};
}
