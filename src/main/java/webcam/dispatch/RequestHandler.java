/*
 * Contract for dispatchers: handle a numbered request with its payload, and report a category.
 */
package webcam.dispatch;

import java.nio.ByteBuffer;

public interface RequestHandler
{
    boolean dispatch(int requestCode, ByteBuffer payload);
    ModuleType getCategory();
}
