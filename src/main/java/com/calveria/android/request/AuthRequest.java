/*
 * Builds a GET request whose URL is a decoded format string filled with the endpoint. The current
 * time in milliseconds can be appended to that format. Headers come from BaseRequest.createHeaders
 * with the endpoint and salt, and the request sends no params or body type. parseResponse logs the
 * raw text and stores it as a JSONObject in the public response field. handleError and parse
 * failures store a ShieldException in the public error field, so callers read one of these fields
 * after the request completes.
 */
package com.calveria.android.request;

import com.calveria.android.Shield;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.InternalLogger;
import com.calveria.android.logging.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AuthRequest extends BaseRequest implements IssuerCheckedRequest {
   private final String clientId;
   private final InternalLogger logger;
   private final String expectedHash;
   private boolean useTimestamp;
   private final String salt;

   public JSONObject response;
   public ShieldException error;
   private final String endpoint;
   private String version;

   // Constants for unscramble and for small index and size values
   private static long[] keys = new long[]{656018047L, 666306250L, 443229027L, 1245894601L};

   // Decodes an obfuscated string constant
   public static String unscramble(String input)
   {
      StringBuilder result = new StringBuilder();

      // The start index, the step and the per-character XOR mask all come from the keys table, so
      // only the characters at those positions are kept.
      for (int i = 0x271a0a7f ^ (int)keys[0]; i < input.length(); i += 0x27b706cb ^ (int)keys[1])
      {
         char c = input.charAt(i);
         result.append((char)(c ^ (0x4a42eaee ^ (int)keys[3])));
      }
      return result.toString();
   }
   public AuthRequest(String endpoint, String clientId, String expectedHash, boolean useTimestamp, InternalLogger logger, String salt)
   {
      this.endpoint     = endpoint;
      this.clientId     = clientId;
      this.expectedHash = expectedHash;
      this.logger       = logger;
      this.useTimestamp = useTimestamp;
      this.salt         = salt;
   }

   @Override
   public final String getEndpoint()
   {
      return this.endpoint;
   }

   @Override
   public final void handleError(ShieldException error)
   {
      // HTTP failures log a decoded message with the message and body as format arguments, while
      // other failures log only their own message.
      if (error.kind == ShieldException.Kind.HTTP)
      {
         this.logger.error(error, unscramble(""), new Object[]{error.message, error.body});
      }
      else
      {
         this.logger.error(error, error.message, new Object[0x271a0a7f ^ (int)keys[0]]);
      }

      this.error = error;
   }

   @Override
   public final HashMap<String, String> getHeaders()
   {
      return new HashMap<String, String>(BaseRequest.createHeaders(this.endpoint, this.salt));
   }

   @Override
   public final String getContentType()
   {
      // The content type depends on whether expectedHash matches a decoded constant, ignoring
      // case.
      return unscramble("").equalsIgnoreCase(this.expectedHash) ? unscramble("") : unscramble("");
   }

   @Override
   public final String getUrl()
   {
      String url;
      if (this.useTimestamp)
      {
         // The timestamp becomes literal text in the format pattern rather than a format argument,
         // so two calls to getUrl can return different URLs.
         url = String.format(new StringBuilder(unscramble("")).append(System.currentTimeMillis()).toString(), new Object[]{this.endpoint});
      }
      else
      {
         url = String.format(unscramble(""), new Object[]{this.endpoint});
      }
      return url;
   }

   @Override
   public final HttpMethod getMethod()
   {
      return HttpMethod.GET;
   }

   @Override
   public final BodyType getBodyType()
   {
      return null;
   }

   @Override
   public final Map<String, Object> getParams()
   {
      return null;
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
         InternalLogger.forLevel(Shield.LOG_LEVEL).debug(response, new Object[0x271a0a7f ^ (int)keys[0]]);

         // Clearing the error first means a good parse after an earlier failure leaves no stale
         // error. If JSONObject throws, error is set again and response keeps its earlier value.
         this.error = null;

         // The raw text is reported before parsing, so it is recorded even when it is not valid
         // JSON.
         ErrorReporter.getInstance().log(response, new Object[0x271a0a7f ^ (int)keys[0]]);

         this.response = new JSONObject(response);
      }
      catch (Exception e)
      {
         this.error = ShieldException.unexpectedError(e);
      }
   }

}
