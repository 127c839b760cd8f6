/*
 * A single counter shared by every lambda shows which ResultApi cases run their mapping: Success
 * does, while Failure, NetworkError and the EMPTY singleton come back unmapped.
 */
package se.elvivel.librarynetwork.api

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** Mapping a result runs only on success; a 4xx failure or a network error reaches the caller as it came. */
class ResultApiMapTest {
    @Test fun onlySuccessIsMapped() = runBlocking {
        var runs = 0
        val success: ResultApi<Int> = ResultApi.Success(20)
        assertEquals(ResultApi.Success("21"), success.map { runs++; (it + 1).toString() })
        assertEquals(ResultApi.Success(40), success.mapTo { runs++; ResultApi.Success(it * 2) })

        val notFound: ResultApi<Int> = ResultApi.Failure(ApiException("not_found", 404))
        val mapped = notFound.map { runs++; it.toString() }
        assertEquals(404, (mapped as ResultApi.Failure).apiRequestException.statusCode)

        val offline: ResultApi<Int> = ResultApi.NetworkError(ApiExceptionNoInternet())
        assertEquals(offline, offline.mapWhenSuccessImmediate { runs++; ResultApi.Success(it) })
        assertSame(ResultApi.SuccessEmpty.EMPTY, (ResultApi.SuccessEmpty.EMPTY as ResultApi<Int>).map { runs++; it })
        // Only the two Success calls ran (20 to "21" and 20 to 40), so the other three lambdas
        // never ran.
        assertEquals(2, runs)
    }
}
