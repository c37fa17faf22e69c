// Stand-in for the SDK's authentication library: SdkState only loads it and declares no native method.
