package m;

import okhttp3.Headers;
import retrofit2.Response;

/**
 * Stand-in for Retrofit's Response under its shrunk name: a() is the body, b() the code and d()
 * the headers of the real response.
 */
public final class m_2<T> {

    private final Response<T> response;

    public m_2(Response<T> response) {
        this.response = response;
    }

    public T a() {
        return response.body();
    }

    public int b() {
        return response.code();
    }

    public Headers d() {
        return response.headers();
    }
}
