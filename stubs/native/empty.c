/* Stand-in for the device SDK's native libraries (gnustl_shared, Log, Logger, AudioPairSDK, ConvertInterface):
   empty, so that System.loadLibrary succeeds. */
