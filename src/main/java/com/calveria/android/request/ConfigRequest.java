/*
 * Sends a POST with a JSON body type. Callers must set the URL, content type, version and params
 * before sending. getParams turns the params map into one JSON string stored under a single
 * decoded key. getHeaders merges createHeaders output into one header map that starts with a
 * decoded entry and also grows through addHeaders. parseResponse updates five settings on a lazily
 * created JsonFlattener, then stores a nested data object only when the status field matches a
 * decoded value. Errors from handleError are kept for getError.
 */
package com.calveria.android.request;

import com.calveria.android.ShieldException;
import com.calveria.android.encoding.DigestEncoder;
import com.calveria.android.internal.InternalLogger;
import com.calveria.android.internal.JsonFlattener;
import com.calveria.android.internal.NativeUtils;
import com.calveria.android.logging.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigRequest extends BaseRequest {
   private final String endpoint;
   private final String key;
   private String version;
   private String contentType;
   private String url;
   private Map<String, Object> params;
   private JsonFlattener config;
   /**
    * getParams clears and refills this same map on every call, so a returned map is overwritten by
    * the next call.
    */
   private final HashMap<String, Object> result = new HashMap();
   private final String appId;
   private final InternalLogger logger;
   /**
    * Entries build up across calls, because getHeaders and addHeaders both merge into this map
    * instead of replacing it.
    */
   private final HashMap<String, String> headers;
   private JSONObject data;
   private ShieldException error;

   // Constants for unscramble and for small index and size values
   private static long[] keys;
   static {
      keys = new long[]{1383061110L, 1328109515L, 1216045947L, 1964108323L};
   }

   // Decodes an obfuscated string constant
   public static String unscramble(String c)
   {
      StringBuilder result = new StringBuilder();

      for (int i = 0x526fd676 ^ (int)keys[0]; i < c.length(); i += 0x487b637a ^ (int)keys[2])
      {
         char character = c.charAt(i);
         result.append((char)(character ^ (0x75115769 ^ (int)keys[3])));
      }
      return result.toString();
   }
   public ConfigRequest(String endpoint, String key, String appId, InternalLogger logger, DigestEncoder digestEncoder, NativeUtils nativeUtils, String salt)
   {
      this.appId   = appId;
      this.endpoint = endpoint;
      this.key      = key;
      this.logger   = logger;
      this.headers = new HashMap();

      // This seed entry goes in before any createHeaders merge, so a createHeaders entry with the
      // same key replaces it.
      this.headers.put(unscramble(""), unscramble(""));
   }

   public final void setContentType(String contentType)
   {
      this.contentType = contentType;
   }

   public final void setUrl(String url)
   {
      this.url = url;
   }

   public final void setVersion(String version)
   {
      this.version = version;
   }

   @Override
   public final String getEndpoint()
   {
      return this.endpoint;
   }

   @Override
   public final void handleError(ShieldException error)
   {
      if (error.kind == ShieldException.Kind.HTTP)
      {
         this.logger.error(error, unscramble(""), new Object[]{error.message, error.body});
      }
      else
      {
         this.logger.error(error, error.message, new Object[0x526fd676 ^ (int)keys[0]]);
      }
      this.error = error;
   }

   public final ShieldException getError()
   {
      return this.error;
   }

   public final JsonFlattener getConfig()
   {
      return this.config;
   }

   public final JSONObject getData()
   {
      return this.data;
   }

   @Override
   public final HashMap<String, String> getHeaders()
   {
      // The mutable field itself is returned, so any changes a caller makes alter the request's
      // headers for later calls.
      this.headers.putAll(BaseRequest.createHeaders(this.endpoint, this.appId));
      return this.headers;
   }

   @Override
   public final String getContentType()
   {
      return this.contentType;
   }

   @Override
   public final String getUrl()
   {
      return this.url;
   }

   @Override
   public final HttpMethod getMethod()
   {
      return HttpMethod.POST;
   }

   @Override
   public final BodyType getBodyType()
   {
      return BodyType.JSON;
   }

   @Override
   public final Map<String, Object> getParams()
   {
      // The default means a serialisation failure still sends this fallback string. That includes
      // a null params map, which throws in the loop below.
      String param = unscramble("");
      try
      {
         JSONObject jsonObject = new JSONObject();
         for (Map.Entry<String, Object> entry : this.params.entrySet())
         {
            if (entry.getValue() != null)
            {
               jsonObject.put(entry.getKey(), entry.getValue());
            }
            else
            {
               // JSONObject.put with a null value removes the key, so JSONObject.NULL is used to
               // keep the key as an explicit JSON null.
               jsonObject.put(entry.getKey(), JSONObject.NULL);
            }
         }
         param = jsonObject.toString();
      }
      catch (Exception e)
      {
         this.logger.error(e, unscramble(""), new Object[0x526fd676 ^ (int)keys[0]]);
      }
      this.result.clear();
      this.result.put(unscramble(""), param);
      return this.result;
   }

   public final void setParams(Map<String, Object> params)
   {
      this.params = params;
   }

   @Override
   public final String getVersion()
   {
      return this.version;
   }

   @Override
   public final void parseResponse(String response)
   {
      try
      {
         JSONObject jsonResult = new JSONObject(response);
         // A response with no status field gets the decoded default, which then goes through the
         // comparison below.
         String status = jsonResult.optString(unscramble(""), unscramble(""));

         // The config object is created once and reused, so its settings carry over from one
         // response to the next.
         if (this.config == null)
         {
            this.config = new JsonFlattener();
         }

         // Each lookup falls back to the current config value, so a missing key leaves that
         // setting unchanged. For example, a response carrying only the sample seed changes
         // sampleSeed alone.
         boolean receivedLogEnabled    = jsonResult.optBoolean(unscramble(""), this.config.logEnabled);
         boolean receivedTraceEnabled  = jsonResult.optBoolean(unscramble(""), this.config.traceEnabled);
         boolean receivedStrictMode    = jsonResult.optBoolean(unscramble(""), this.config.strictMode);
         long    receivedSampleSeed    = jsonResult.optLong(unscramble(""), this.config.sampleSeed);
         boolean receivedCacheEnabled  = jsonResult.optBoolean(unscramble(""), this.config.cacheEnabled);

         // The settings are applied before the status check, so they update even when the status
         // does not match and data is not replaced.
         this.config.logEnabled    = receivedLogEnabled;
         this.config.traceEnabled  = receivedTraceEnabled;
         this.config.strictMode    = receivedStrictMode;
         this.config.sampleSeed    = receivedSampleSeed;
         this.config.cacheEnabled  = receivedCacheEnabled;

         // A mismatched status returns before data is assigned, so data keeps the value from the
         // previous response.
         if (!status.equals(unscramble("")))
         {
            ShieldException.unexpectedError(new Throwable(jsonResult.optString(unscramble(""))));
            return;
         }

         // optJSONObject gives null when the key is missing or not an object, so data can become
         // null here.
         this.data = jsonResult.optJSONObject(unscramble(""));
      }
      catch (JSONException e)
      {
         // Only the JSONObject constructor can throw here, because the opt calls do not. A
         // malformed response therefore leaves both config and data unchanged and is sent to
         // ErrorReporter.
         ShieldException.unexpectedError(e);

         ErrorReporter.getInstance().report(e);
      }
   }

   /**
    * Values added here can later be overwritten by createHeaders entries with the same key when
    * getHeaders runs.
    */
   public final void addHeaders(HashMap<String, String> headers)
   {
      this.headers.putAll(headers);
   }

}
