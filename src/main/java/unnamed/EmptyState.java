package unnamed;

final class EmptyState extends SavedState {
    EmptyState() {
        super((byte)0);
    }
}
