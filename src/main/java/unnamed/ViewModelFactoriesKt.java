package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.ViewModelInitializer;
import androidx.lifecycle.viewmodel.internal.ViewModelProviders;

import kotlin.KotlinNothingValueException;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.JvmStatic;
import kotlin.reflect.KClass;

import org.jetbrains.annotations.NotNull;

/**
 * Static helpers that create ViewModels through a ViewModelProvider.Factory and build factories
 * from initializers. Creation without extras never returns: it calls the library's
 * unsupported-create hook and then throws KotlinNothingValueException. The Class-with-extras
 * variant ignores the extras and calls the factory's one-argument create, while the KClass variant
 * converts to a Java Class and passes the extras on.
 */
public final class ViewModelFactoriesKt {
   static {
      ViewModelProvider.Factory.Companion companion = ViewModelProvider.Factory.Companion;
   }

   @NotNull
   public static ViewModel createViewModel(ViewModelProvider.Factory factory, @NotNull Class modelClass) {
      ViewModelProviders.INSTANCE.unsupportedCreateViewModel$lifecycle_viewmodel_release();
      // Reached only if the hook returns, so the method still cannot complete normally.
      throw new KotlinNothingValueException();
   }

   @NotNull
   public static ViewModel createViewModelWithExtras(ViewModelProvider.Factory factory, @NotNull Class modelClass, @NotNull CreationExtras extras) {
      return factory.create(modelClass);
   }

   @NotNull
   public static ViewModel createViewModelFromKClass(ViewModelProvider.Factory factory, @NotNull KClass modelClass, @NotNull CreationExtras extras) {
      return factory.create(JvmClassMappingKt.getJavaClass(modelClass), extras);
   }

   @JvmStatic
   @NotNull
   public static ViewModelProvider.Factory fromInitializers(@NotNull ViewModelInitializer<?>... initializers) {
      return ViewModelProvider.Factory.Companion.from(initializers);
   }
}
