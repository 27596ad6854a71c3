package savedstate;

import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

/**
 * A class responsible for controlling the "savedState" registration process for a given {@code
 * SavedStateRegistryOwner}.
 */
public final class SavedStateRegistryController {

    public final SavedStateRegistryOwner owner;
    public final SavedStateRegistry savedStateRegistry;

    public SavedStateRegistryController(SavedStateRegistryOwner owner) {
        this.owner = owner;
        this.savedStateRegistry = new SavedStateRegistry();
    }

    /**
     * Static constructor for creating an instance of this class, attached to the given {@code
     * SavedStateRegistryOwner}.
     *
     * @param owner The SavedStateRegistryOwner whose saved state will be controlled.
     *
     * @return A new instance of this class, associated with the given owner.
     */
    public static @NonNull
    SavedStateRegistryController create(@NonNull SavedStateRegistryOwner owner) {
        return new SavedStateRegistryController(owner);
    }

    /**
     * Returns the {@code SavedStateRegistry} instance held by this controller.
     *
     * @return The instance of {@code SavedStateRegistry} held by this controller.
     */
    public @NonNull
    SavedStateRegistry getSavedStateRegistry() {
        return savedStateRegistry;
    }

    /**
     * Adds a {@link Recreator} to the owner's {@code Lifecycle}, which must still be in its
     * initialized state, and then hands the {@code savedState} {@code Bundle} to the
     * {@code SavedStateRegistry} to restore from.
     *
     * @param savedState The saved state to restore, may be null.
     */
    @MainThread
    public void performRestore(@Nullable Bundle savedState) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during "
                                                    + "owner's initialization stage");
        }
        lifecycle.addObserver(new Recreator(owner));
        savedStateRegistry.performRestore(lifecycle, savedState);
    }

    /**
     * Hands the given {@code Bundle} to the {@code SavedStateRegistry} to save its state into.
     *
     * @param outBundle The {@code Bundle} that will have state saved to it.
     */
    @MainThread
    public void performSave(@NonNull Bundle outBundle) {
        savedStateRegistry.performSave(outBundle);
    }
}
