package audio.codec

/**
 * A stream that writes its samples into a [Muxer]; the muxer starts once every track it holds
 * has given its format.
 */
internal interface Track
