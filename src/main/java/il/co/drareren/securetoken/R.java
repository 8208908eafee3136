package il.co.drareren.securetoken;

public final class R {
  private R() {}
}
