/*
 * Drives ServiceInterface requests against TestBackend and checks both the success and error
 * paths. It covers news with a last-modified check, login and session, grades with the session,
 * person lookup, and HTTP and network errors. Each request gets a Result that serves as both
 * listener and error listener and records whichever answer comes; await then runs the main looper
 * until one has arrived. setUp starts the backend before fetching the singleton, and tearDown
 * resets the app so sessions and stored data do not pass between tests.
 */
package com.norrovio.android.uniwuppertal.backend;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.model.GradesResponse;
import com.norrovio.android.uniwuppertal.model.LectureDetailResponse;
import com.norrovio.android.uniwuppertal.model.LoginResponse;
import com.norrovio.android.uniwuppertal.model.NewsResponse;
import com.norrovio.android.uniwuppertal.model.PersonsResponse;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * ServiceInterface against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceInterfaceTest {

    private Context context;
    private ServiceInterface service;

    @Before
    public void setUp() {
        TestBackend.start();
        context = RuntimeEnvironment.getApplication();
        service = ServiceInterface.getInstance(context);
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void newsArriveAndAnUnchangedRepeatReachesTheErrorListenerAs304() {
        Result<NewsResponse> first = new Result<>();
        // A last-modified value of "0" gets a full 200 answer with news.
        service.getNews(first, first, "0");
        first.await();
        assertEquals(200, first.statusCode);
        assertFalse(first.response.getNews().isEmpty());

        Result<NewsResponse> repeat = new Result<>();
        // Sending back the first answer's last-modified value makes the server answer 304. That
        // answer reaches the error listener rather than onResponse, so its status is read from
        // error.networkResponse.
        service.getNews(repeat, repeat, first.response.getLastModified());
        repeat.await();
        assertEquals(304, repeat.error.networkResponse.statusCode);
    }

    @Test
    public void loginStartsTheSessionAndAWrongPasswordIsAnAuthFailure() {
        Result<LoginResponse> login = login(TestBackend.PASSWORD);
        assertEquals(200, login.statusCode);
        // A 200 login stores the session where the static isAuthenticated and getStudent read it.
        assertTrue(ServiceInterface.isAuthenticated(context));
        assertEquals(TestBackend.MATRICULATION_NUMBER, ServiceInterface.getStudent().matriculationNumber);

        // A wrong password reaches the error listener as an AuthFailureError.
        assertTrue(login("wrong").error instanceof AuthFailureError);
    }

    @Test
    public void gradesAreFetchedWithTheSessionToken() {
        // Grades use the session that login leaves behind, so login must run first.
        login(TestBackend.PASSWORD);
        Result<GradesResponse> grades = new Result<>();
        service.getGrades(grades, grades);
        grades.await();
        assertEquals(200, grades.statusCode);
        assertFalse(grades.response.getSemesters().isEmpty());
    }

    @Test
    public void personsAreFoundByLetterAndBySearch() {
        Result<PersonsResponse> letter = new Result<>();
        service.getPersons("M", letter, letter);
        letter.await();
        assertFalse(letter.response.getPersons().isEmpty());
        for (PersonsResponse.Person person : letter.response.getPersons()) {
            assertTrue(person.getLastName().startsWith("M"));
        }

        String name = letter.response.getPersons().get(0).getLastName();
        Result<PersonsResponse> search = new Result<>();
        // The search uses the first three letters of a found name in lower case, so it must match
        // regardless of case and return that same person. substring needs a name of at least three
        // characters, and contains relies on Person equality.
        service.searchPersons(name.substring(0, 3).toLowerCase(), search, search);
        search.await();
        assertTrue(search.response.getPersons().contains(letter.response.getPersons().get(0)));
    }

    @Test
    public void notFoundIsAServerErrorAndNoConnectionANetworkError() {
        Result<LectureDetailResponse> unknown = new Result<>();
        service.getLectureDetails("no-such-lecture", unknown, unknown);
        unknown.await();
        // An unknown lecture id comes back as a 404 and arrives as a ServerError.
        assertTrue(unknown.error instanceof ServerError);
        assertEquals(404, unknown.error.networkResponse.statusCode);

        Result<String> closedPort = new Result<>();
        // No listener is expected on port 1 of localhost, so the connection fails and Volley
        // reports a NetworkError.
        service.getDynamicInfo("http://localhost:1/pages/info.html", closedPort, closedPort);
        closedPort.await();
        assertTrue(closedPort.error instanceof NetworkError);
    }

    /**
     * Logs in with the test matriculation number and the given password, then waits for the
     * answer, whether success or failure.
     */
    private Result<LoginResponse> login(String password) {
        Result<LoginResponse> result = new Result<>();
        service.doLogin(context, TestBackend.MATRICULATION_NUMBER, password, result, result);
        return result.await();
    }

    /** Records the one answer of a request. */
    private static class Result<T> implements Response.Listener<T>, Response.ErrorListener {
        T response;
        int statusCode;
        VolleyError error;
        /**
         * Either callback sets this flag, and await polls it, so whichever listener fires ends the
         * wait.
         */
        boolean done;

        @Override
        public void onResponse(T response, int statusCode) {
            this.response = response;
            this.statusCode = statusCode;
            done = true;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
            done = true;
        }

        Result<T> await() {
            // Fails with "no answer" if neither callback fires within 15 seconds. It returns this
            // so a call can be chained, as login does.
            assertTrue("no answer", MainLooper.idleUntil(() -> done, 15000));
            return this;
        }
    }
}
