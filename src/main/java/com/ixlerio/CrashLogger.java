/*
 * Chooses once per process how crashes are handled. Only the local-file level starts CrashHandler,
 * and the chosen level can then be queried.
 */
package com.ixlerio;

/**
 * 崩溃处理类
 */
public class CrashLogger {

	private static boolean isInit = false;
	
	/**
	 * Reads NET before init, but isNetLevel still returns false until init has run.
	 */
	private static CrashLevel currentLevel = CrashLevel.NET;
	
	public enum CrashLevel {
		LOCAL_FILE, NET, NON
	}
	
	
	private CrashLogger() {}
	
	/**
	 * Only the first call has any effect, and later calls are ignored whatever their argument. NON
	 * is never chosen here.
	 */
	public static synchronized void init(boolean uploadCrashLog) {
       if( !isInit ) {
    	   isInit = true;
    	   
           if( uploadCrashLog ) {
        	   currentLevel = CrashLevel.NET;
           } else {
        	   currentLevel = CrashLevel.LOCAL_FILE;
           }
           
    	   switch(currentLevel) {
    	   case LOCAL_FILE:
    	       CrashHandler.getInstance(MainApplication.getInstance()).start();
    	       break;
    	   case NET:
    	   case NON:
    	       break;
    	   }
       }
    }
	
	public static CrashLevel getCrashLevel() {
		return currentLevel;
	}
	
	public static boolean isNetLevel() {
		return isInit && currentLevel == CrashLevel.NET ;
	}
}
