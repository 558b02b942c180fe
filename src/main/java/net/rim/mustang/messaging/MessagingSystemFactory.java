/*
 * Process-wide singleton that builds messaging engines by reflection and caches them by id in a
 * static map. createMessagingSystem looks up the id first and loads the class named in the
 * configuration only when no engine is cached. A second call with the same id therefore returns
 * the first engine and ignores its configuration. A null id returns null without creating
 * anything, and cached engines stay in the map for the life of the class, even after they are
 * destroyed.
 */
package net.rim.mustang.messaging;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates a default {@code MessagingSystem} based on the system configuration.
 *
 */
public class MessagingSystemFactory {

    private static final MessagingSystemFactory SELF
        = new MessagingSystemFactory();

    /**
     * Holds every engine created so far; this class never removes entries.
     */
    private static final Map<String, MessagingSystemEngine> ENGINES
        = new HashMap<String, MessagingSystemEngine>();

    /**
     * Singleton; use {@link #getInstance()}.
     */
    private MessagingSystemFactory() {}

    /**
     * Retrieves an instace of this factory.
     *
     * @return The {@link MessagingSystemFactory} instance
     */
    public static MessagingSystemFactory getInstance() {
        return SELF;
    }

    /**
     * Creates a {@code MessagingSystem} based of the configuration parameters.
     * Specifying the same {@code id} will reuse an existing
     * {@code MessagingSystem}.
     *
     * @param id            A unique id used to group a {@code MessagingSystem}
     *                      with a set of subsystems
     * @param config        The underlying configuration for the {@code MessagingSystem}
     * @return A {@link MessagingSystem}
     * @exception MessagingSystemFactoryException
     */
    public MessagingSystem createMessagingSystem(
                                                final String id,
                                                final MessagingSystemConfiguration config)
        throws MessagingSystemFactoryException
    {
        return createMessagingSystemEngine(id, config);
    }

    private MessagingSystemEngine createMessagingSystemEngine(
                                                             final String id,
                                                             final MessagingSystemConfiguration config)
        throws MessagingSystemFactoryException
    {
        MessagingSystemEngine mse = null;
        // A null id skips both lookup and creation, so the method returns null.
        if (id != null) {
            mse = ENGINES.get(id);
            if (mse == null) {
                mse = createNewMessagingSystemEngine(config);
                if (mse != null) {
                    ENGINES.put(id, mse);
                }
            }
        }
        return mse;
    }

    private MessagingSystemEngine createNewMessagingSystemEngine(
                                                                final MessagingSystemConfiguration config)
        throws MessagingSystemFactoryException
    {
        try {
            // The configuration must be non-null. A null one fails here with a
            // NullPointerException, which is not wrapped.
            final Class clazz = Class.forName(config.getMessagingSystemImplClassName());

            final Class[] parmsClass
                = new Class[] { MessagingSystemConfiguration.class };

            // The class needs a public constructor that takes exactly one
            // MessagingSystemConfiguration, because getConstructor only finds public constructors.
            final Constructor ctor = clazz.getConstructor(parmsClass);

            final Object[] parms = new Object[] { config };

            // A loaded class that is not a MessagingSystemEngine fails this cast with a
            // ClassCastException, which is not among the wrapped exceptions.
            return (MessagingSystemEngine) ctor.newInstance(parms);
        } catch (final ClassNotFoundException e) {
            throw new MessagingSystemFactoryException(e);
        } catch (final NoSuchMethodException e) {
            throw new MessagingSystemFactoryException(e);
        } catch (final InstantiationException e) {
            throw new MessagingSystemFactoryException(e);
        } catch (final IllegalAccessException e) {
            throw new MessagingSystemFactoryException(e);
        } catch (final InvocationTargetException e) {
            // InvocationTargetException carries whatever the engine constructor threw, as its
            // cause.
            throw new MessagingSystemFactoryException(e);
        }
    }
}
