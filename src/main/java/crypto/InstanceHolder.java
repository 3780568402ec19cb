package crypto;

// holds the shared KeyHolder instance, created when this class is first used
final class InstanceHolder {
    static final KeyHolder instance = new KeyHolder();
}
