/*
 * Reads and updates single custom exercises through a DAO, converting between the stored form and
 * CustomExercise with one mapper. Both methods do their work synchronously when subscribed. They
 * report failures as error signals rather than throwing.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseNotFoundException
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import io.reactivex.Completable
import io.reactivex.Single
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class CustomExercisesDataSourceImpl : CustomExercisesDataSource {

    /**
     * Each instance owns its DAO and mapper. map turns a CustomExercise into the stored form for
     * update, and unmap reverses this for selectById.
     */
    val dao = CustomDBExerciseDAO.Default()
    val mapper = CustomExercisesMapper.Default()

    override fun selectById(id: Long): Single<CustomExercise> =
            Single.fromPublisher { subscriber: Subscriber<in CustomExercise> ->
            subscriber.onSubscribe(object : Subscription {
                override fun request(n: Long) {}
                override fun cancel() {}
            })
            val exercise = try {
                dao.selectById(id)
            } catch (e: Exception) {
                subscriber.onError(e)
                return@fromPublisher
            }

            // A null result becomes ExerciseNotFoundException carrying the id; for example,
            // selectById(7) with no match fails with that exception.
            if (exercise == null) {
                subscriber.onError(ExerciseNotFoundException(id))
                return@fromPublisher
            }

            val item = try {
                mapper.unmap(exercise)
            } catch (e: Exception) {
                subscriber.onError(e)
                return@fromPublisher
            }

            subscriber.onNext(item)
            subscriber.onComplete()
        }


    /**
     * Mapping and the DAO write share one try block, so a failure in either ends the Completable
     * with that error and skips onComplete.
     */
    override fun update(exercise: CustomExercise): Completable =
            Completable.fromPublisher<Any> { subscriber ->
            try {
                dao.update(mapper.map(exercise))
            } catch (e: Exception) {
                subscriber.onError(e)
                return@fromPublisher
            }
            subscriber.onComplete()
        }

}
