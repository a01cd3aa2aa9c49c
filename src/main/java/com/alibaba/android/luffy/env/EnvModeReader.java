/*
 * Loads the properties bundled as the raw env resource and maps their ENV entry to an integer
 * mode. The stream is opened once per call and closed in the finally block, whether loading
 * succeeds, throws or returns early.
 */
package com.alibaba.android.luffy.env;

import android.content.Context;

import com.alibaba.android.luffy.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EnvModeReader {

  /**
   * Reads "ENV" from the raw env properties: 0 for release, 1 for prepare, 2 otherwise or on read failure.
   */
  public static int getEnvMode( final Context p_Context ) {
    InputStream envStream = p_Context.getResources().openRawResource( R.raw.env );
    try {
      Properties properties = new Properties();

      properties.load( envStream );

      // getProperty returns null when ENV is absent; both equals checks put the constant first, so
      // null falls through to the final return of 2.
      String strMode = properties.getProperty( "ENV" );
      if ( "release".equals( strMode ) ) {
        return 0;
      }
      if ( "prepare".equals( strMode ) ) {
        return 1;
      }
    } catch ( IOException e ) {
      e.printStackTrace();
    } finally {
      try {
        envStream.close();
      } catch ( IOException e ) {
        e.printStackTrace();
      }
    }
    return 2;
  }
}
