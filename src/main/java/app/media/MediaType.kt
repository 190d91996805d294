/*
 * Declares three constants, IMAGE, GIF and FILES, with no fields or behavior.
 */
package app.media

enum class MediaType {
  IMAGE,
  GIF,
  FILES
}
