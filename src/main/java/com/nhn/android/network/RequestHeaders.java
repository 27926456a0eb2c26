package com.nhn.android.network;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Response headers keyed by lower-case name followed by a colon ("set-cookie:"). A header sent
 * several times has its values joined with '\n'.
 */
public class RequestHeaders
{
  final Map<String, String> mValues = new LinkedHashMap<String, String>();

  public RequestHeaders(Map<String, List<String>> fields)
  {
    if (fields == null)
      return;
    for (Map.Entry<String, List<String>> entry : fields.entrySet())
    {
      if ((entry.getKey() == null) || (entry.getValue() == null))
        continue;
      StringBuilder builder = new StringBuilder();
      for (String value : entry.getValue())
      {
        if (builder.length() > 0)
          builder.append('\n');
        builder.append(value);
      }
      this.mValues.put(entry.getKey().toLowerCase(Locale.US) + ":", builder.toString());
    }
  }

  public String getValue(String key)
  {
    return (key == null) ? null : this.mValues.get(key.toLowerCase(Locale.US));
  }

  public Map<String, String> getAll()
  {
    return this.mValues;
  }
}
