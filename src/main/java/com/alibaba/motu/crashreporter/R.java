package com.alibaba.motu.crashreporter;

public final class R
{
  private R()
  {

  }

  public static final class bool
  {
    private bool()
    {

    }

    public static final int tbrest_test = 2131034116;
  }
}
