/*
 * Calls server command APIs through a direct call first and, when that call fails to link at
 * runtime, through reflection instead. sendFeedback uses a method chosen once in the static block.
 * getFunctOrTag tries two reflective lookups in turn and reports whether the argument named a tag,
 * plus its identifier. A CommandSyntaxException thrown inside a reflected call is unwrapped and
 * rethrown, so parse errors reach the caller as if the call had been direct.
 */
package rege.rege.minecraftmod.rtschedules.util;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Either;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.command.argument.CommandFunctionArgumentType;
import net.minecraft.server.command.ServerCommandSource;
import net.minecraft.server.function.CommandFunction;
import net.minecraft.text.Text;
import net.minecraft.util.Identifier;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommandHelper {
	
	@Nullable
	private static final Method SENDFEEDBACK_METHOD;
	
	// Reflective fallback for a (Text, boolean) feedback method, preferring method_9226, then sendFeedback
	static {
		Method method = null;
		for (Method candidate : ServerCommandSource.class.getMethods()) {
			Class<?>[] paramTypes = candidate.getParameterTypes();
			if (paramTypes.length == 2 && paramTypes[0] == Text.class && paramTypes[1] == boolean.class) {
				// A candidate replaces the current pick unless the pick is already named
				// sendFeedback and the candidate is not method_9226, so method_9226 outranks
				// sendFeedback, which outranks any other name.
				if (method == null || !method.getName().equals("sendFeedback") || candidate.getName().equals("method_9226"))
				method = candidate;
				// Nothing can outrank method_9226, so the scan stops once it is found.
				if (candidate.getName().equals("method_9226")) break;
			}
		}
		SENDFEEDBACK_METHOD = method;
	}
	
	public static void sendFeedback(@NotNull ServerCommandSource source, Text feedback, boolean toOps) {
		try {
			// The direct form takes a supplier of the text; a LinkageError here means that
			// signature is absent at runtime.
			source.sendFeedback(() -> feedback, toOps);
		} catch (LinkageError l) {
			try {
				// The reflective form takes the Text itself rather than a supplier.
				SENDFEEDBACK_METHOD.invoke(source, feedback, toOps);
			} catch (InvocationTargetException | IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	public static Pair<@NotNull Boolean, Identifier> getFunctOrTag(CommandContext<ServerCommandSource> ctx, String argName) throws CommandSyntaxException {
		try {
			var p = CommandFunctionArgumentType.getFunctionOrTag(ctx, argName);
			// The right side of the Either holds a tag, so its presence gives the boolean, for
			// example true for a tag argument.
			return Pair.of(p.getSecond().right().isPresent(), p.getFirst());
		} catch (LinkageError l) {
			try {
				// Access or lookup failures here fall through silently to the second attempt.
				var p = (Either<CommandFunction, ?>) CommandFunctionArgumentType.class.getMethod("method_9768", CommandContext.class, String.class).invoke(null, ctx, argName);
				
				if (p.left().isPresent()) {
					Object func = p.left().get();
					return Pair.of(false, (Identifier) func.getClass().getMethod("method_9194").invoke(func));
				} else {
					Object tag = p.right().get();
					return Pair.of(true, (Identifier) tag.getClass().getMethod("method_15143").invoke(tag));
				}
				
			} catch (IllegalAccessException | NoSuchMethodException e) {
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				// Any other cause is dropped and the getFunctionOrTag attempt below runs.
				if (cause instanceof CommandSyntaxException c) {
					throw c;
				}
			}
			
			try {
				var p = (Either<CommandFunction, ?>) CommandFunctionArgumentType.class.getMethod("getFunctionOrTag", CommandContext.class, String.class).invoke(null, ctx, argName);
				
				if (p.left().isPresent()) {
					Object func = p.left().get();
					return Pair.of(false, (Identifier) func.getClass().getMethod("getId").invoke(func));
				} else {
					Object tag = p.right().get();
					return Pair.of(true, (Identifier) tag.getClass().getMethod("getId").invoke(tag));
				}
				
			} catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
				if (e instanceof InvocationTargetException i) {
					Throwable cause = i.getCause();
					if (cause instanceof CommandSyntaxException c) {
						throw c;
					}
				}
				
				// Any failure other than a syntax error ends the call with an unchecked exception.
				throw new RuntimeException(e);
			}
		}
	}
	
}
