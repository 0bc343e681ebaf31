/*
 * Decodes a push message from JSON into PushData with Gson. A PushData holds an integer type that
 * selects the destination, the notification title and text, and a Data payload read by the
 * dispatcher.
 */
package com.brineto.gift.push;

import com.brineto.gift.helper.GsonHelper;
import com.brineto.gift.model.BaseData;

import java.io.Serializable;

public class PushDataParser {
  public static PushData parse(String msg) {
    return GsonHelper.fromJson(msg, PushData.class);
  }

  /**
   * Serializable, so it can travel as an Intent extra.
   */
  public static class PushData implements Serializable {
    private static final long serialVersionUID = 1732002219676369959L;
    public int type;
    public String title;
    public String msg;
    public Data data;
  }

  public static class Data extends BaseData {
    private static final long serialVersionUID = 8407430234385338734L;
    public long id;
    public String at;
    public String lp;
  }
}
