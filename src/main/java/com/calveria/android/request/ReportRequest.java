/*
 * Builds a PUT request with a JSON body type and empty params. Its URL is a decoded format filled
 * with clientId and a numeric code. The constructor sets the code, and setFallback switches it
 * between two values from the keys table. setFallback must therefore be called before getUrl to
 * affect the URL. Errors go straight to ErrorReporter, and response bodies are ignored.
 */
package com.calveria.android.request;

import com.calveria.android.ShieldException;
import com.calveria.android.logging.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

public final class ReportRequest extends BaseRequest {
   private final String clientId;

   private final String endpoint;
   private String contentType;
   private String version;

   private final String key;
   /**
    * Holds one of two values from the keys table: the constructor's default or the fallback value.
    */
   private int code;

   // Constants for unscramble and for small index and size values
   private static long[] keys = new long[]{88315310L, 523174123L, 195587763L, 1557439721L};

   // Decodes an obfuscated string constant
   public static String unscramble(String c)
   {
      StringBuilder result = new StringBuilder();

      for (int i = 0x54395ae ^ (int)keys[0]; i < c.length(); i += 0x1f2f00ea ^ (int)keys[1])
      {
         char letter = c.charAt(i);
         result.append((char)(letter ^ (0x5cd414d3 ^ (int)keys[3])));
      }
      return result.toString();
   }
   public ReportRequest(String endpoint, String key, String clientId)
   {
      this.clientId = clientId;
      this.code     = 0x54395ae ^ (int)keys[0];

      this.endpoint = endpoint;
      this.key      = key;
   }

   public final void setContentType(String contentType)
   {
      this.contentType = contentType;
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
      // The error is only reported, not stored, so callers have no error field to read from this
      // request.
      ErrorReporter.getInstance().report(error);
   }

   @Override
   public final HashMap<String, String> getHeaders()
   {
      // Each call copies the createHeaders result into a new map, so changes by a caller do not
      // carry over to later calls.
      return new HashMap(BaseRequest.createHeaders(this.endpoint, this.clientId));
   }

   @Override
   public final String getContentType()
   {
      return this.contentType;
   }

   @Override
   public final String getUrl()
   {
      final String format = unscramble("");
      // clientId comes first and the code second, and this order must match the placeholders in
      // the decoded format.
      return String.format(format, new Object[]{this.clientId, this.code});
   }

   @Override
   public final HttpMethod getMethod()
   {
      return HttpMethod.PUT;
   }

   @Override
   public final BodyType getBodyType()
   {
      return BodyType.JSON;
   }

   @Override
   public final Map<String, Object> getParams()
   {
      // A new empty map is returned on every call, so nothing is sent as params.
      return new HashMap();
   }

   @Override
   public final String getVersion()
   {
      return this.version;
   }

   public final void setFallback(boolean fallback)
   {
      if (fallback)
      {
         this.code = 0x1f2f00ea ^ (int)keys[1];
      }
      else
      {
         // Passing false restores the same value the constructor sets, so calls to setFallback can
         // switch the code back and forth.
         this.code = 0x54395ae ^ (int)keys[0];
      }
   }

   /**
    * The response text is dropped, and no field is updated on success.
    */
   @Override
   public final void parseResponse(String response)
   {
   }

}
