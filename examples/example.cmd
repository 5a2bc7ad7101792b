! Subroutines come first in the text
sub greet,who$
    write "Hello, " & who$ & "!"
endsub

total = 0
repeat "i",1,5
    total += i
endrepeat
write "Sum of 1 to 5:", total

if total > 10
    write "The sum is more than 10"
else
    write "The sum is 10 or less"
endif

name$ = "command scripts"
write "In capitals: " & uppercase(name$)
gosub greet,"world"
