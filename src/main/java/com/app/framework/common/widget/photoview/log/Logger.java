/*
 * Contract of five methods that take a tag and a message, each overloaded with a trailing
 * Throwable and returning an int; only these signatures are fixed here, not what the result means.
 */
package com.app.framework.common.widget.photoview.log;

public interface Logger {
  public int d(final String tag, final String msg);

  public int d(final String tag, final String msg, final Throwable tr);

  public int e(final String tag, final String msg);

  public int e(final String tag, final String msg, final Throwable tr);

  public int i(final String tag, final String msg);

  public int i(final String tag, final String msg, final Throwable tr);

  public int v(final String tag, final String msg);

  public int v(final String tag, final String msg, final Throwable tr);

  public int w(final String tag, final String msg);

  public int w(final String tag, final String msg, final Throwable tr);
}
