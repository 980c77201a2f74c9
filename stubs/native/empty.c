/* Stand-in for the native libraries of the device SDK (gnustl_shared, Log, Logger, AudioPairSDK, ConvertInterface)
   and of the player (PlayerComponent, which PlayerComponentApi loads): empty, so that System.loadLibrary succeeds.
   PlayerComponentApi's native methods stay unlinked; the app plays through the com.mm.uc stand-in instead. */
